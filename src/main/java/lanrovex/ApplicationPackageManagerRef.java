package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.ApplicationPackageManager
 */
public class ApplicationPackageManagerRef {

    public static Class Class = RefClass.init(ApplicationPackageManagerRef.class, "android.app.ApplicationPackageManager");
    /**
     * Instance field holding the package service interface.
     */
    public static RefObject<Object> mPM;
}
