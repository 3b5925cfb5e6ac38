package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.ActivityManagerNative (service accessor before API 26)
 */
public class ActivityManagerNativeRef {

    public static Class Class = RefClass.init(ActivityManagerNativeRef.class, "android.app.ActivityManagerNative");

    @MethodParams({})
    public static RefStaticMethod<IInterface> getDefault;
    public static RefStaticObject<Object> gDefault;
}
