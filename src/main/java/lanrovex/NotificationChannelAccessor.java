package lanrovex;

/**
 * Notification's channel id field.
 */
public class NotificationChannelAccessor {

    public static Class Class = RefClass.init(NotificationChannelAccessor.class, android.app.Notification.class);

    public static RefObject<String> mChannelId;
}
