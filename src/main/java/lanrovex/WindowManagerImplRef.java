package lanrovex;

import android.os.IInterface;

/**
 * @see android.view.WindowManagerImpl
 */
public class WindowManagerImplRef {

    public static Class Class = RefClass.init(WindowManagerImplRef.class, "android.view.WindowManagerImpl");

    /**
     * The static window manager interface older releases keep in WindowManagerImpl.
     */
    public static class Static {
        public static Class Class = RefClass.init(Static.class, "android.view.WindowManagerImpl");
        public static RefStaticObject<IInterface> sWindowManager;
    }
}
