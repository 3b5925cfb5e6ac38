package lanrovex;

/**
 * @see android.content.pm.IPackageManager
 */
public class IPackageManagerRef {

    public static Class Class = RefClass.init(IPackageManagerRef.class, "android.content.pm.IPackageManager");
}
