package lanrovex;

import android.os.IInterface;

/**
 * @see {@link android.os.UserManager}
 */
public class UserManagerRef {

    public static Class Class = RefClass.init(UserManagerRef.class, "android.os.UserManager");
    /**
     * Instance field holding the user service interface.
     */
    public static RefObject<IInterface> mService;
}
