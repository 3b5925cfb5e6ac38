package lanrovex;

/**
 * @see android.app.INotificationManager
 */
public class INotificationManagerRef {

    public static Class Class = RefClass.init(INotificationManagerRef.class, "android.app.INotificationManager");
}
