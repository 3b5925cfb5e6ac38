package lanrovex;

import android.os.Bundle;
import android.os.IBinder;

/**
 * @see android.content.Intent
 */
public class IntentRef {

    public static Class Class = RefClass.init(IntentRef.class, android.content.Intent.class);

    public static RefObject<Bundle> mExtras;
    @MethodParams({String.class, IBinder.class})
    public static RefMethod putExtra;
    @MethodParams(String.class)
    public static RefMethod<IBinder> getIBinderExtra;
}
