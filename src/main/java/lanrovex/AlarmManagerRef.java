package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.AlarmManager
 */
public class AlarmManagerRef {

    public static Class Class = RefClass.init(AlarmManagerRef.class, "android.app.AlarmManager");
    /**
     * Instance field holding the alarm service interface.
     */
    public static RefObject<IInterface> mService;
}
