package lanrovex;

/**
 * @see com.android.internal.statusbar.IStatusBarService
 */
public class IStatusBarServiceRef {

    public static Class Class = RefClass.init(IStatusBarServiceRef.class, "com.android.internal.statusbar.IStatusBarService");
}
