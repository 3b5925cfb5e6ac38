package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.ActivityManager (API 26+ service accessor)
 */
public class ActivityManagerRef {

    public static Class Class = RefClass.init(ActivityManagerRef.class, "android.app.ActivityManager");

    @MethodParams({})
    public static RefStaticMethod<IInterface> getService;
    public static RefStaticObject<Object> IActivityManagerSingleton;
}
