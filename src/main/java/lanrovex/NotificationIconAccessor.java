package lanrovex;

import android.graphics.drawable.Icon;

/**
 * Notification's icon fields.
 */
public class NotificationIconAccessor {

    public static Class Class = RefClass.init(NotificationIconAccessor.class, android.app.Notification.class);

    public static RefObject<Icon> mSmallIcon;
    public static RefObject<Icon> mLargeIcon;
}
