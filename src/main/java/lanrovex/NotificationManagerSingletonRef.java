package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.NotificationManager (the process-wide service accessor and its cache)
 */
public class NotificationManagerSingletonRef {

    public static Class Class = RefClass.init(NotificationManagerSingletonRef.class, "android.app.NotificationManager");

    @MethodParams({})
    public static RefStaticMethod<IInterface> getService;
    public static RefStaticObject<IInterface> sService;
}
