package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.AppOpsManager
 */
public class AppOpsManagerRef {

    public static Class Class = RefClass.init(AppOpsManagerRef.class, "android.app.AppOpsManager");
    /**
     * Instance field holding the app-ops service interface.
     */
    public static RefObject<IInterface> mService;
}
