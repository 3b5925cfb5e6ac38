package lanrovex;

import android.content.Intent;
import android.os.IBinder;

/**
 * @see android.app.Activity
 */
public class ActivityRef {

    public static Class Class = RefClass.init(ActivityRef.class, android.app.Activity.class);

    public static RefObject<IBinder> mToken;
    public static RefInt mResultCode;
    public static RefObject<Intent> mResultData;
}
