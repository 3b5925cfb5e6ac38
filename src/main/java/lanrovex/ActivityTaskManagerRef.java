package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.ActivityTaskManager (API 29+ service accessor)
 */
public class ActivityTaskManagerRef {

    public static Class Class = RefClass.init(ActivityTaskManagerRef.class, "android.app.ActivityTaskManager");

    @MethodParams({})
    public static RefStaticMethod<IInterface> getService;
    public static RefStaticObject<Object> IActivityTaskManagerSingleton;
}
