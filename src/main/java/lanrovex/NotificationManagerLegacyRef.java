package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.NotificationManager
 */
public class NotificationManagerLegacyRef {

    public static Class Class = RefClass.init(NotificationManagerLegacyRef.class, "android.app.NotificationManager");
    /**
     * Static field holding the notification service interface (before LOLLIPOP).
     */
    public static RefStaticObject<IInterface> sService;
}
