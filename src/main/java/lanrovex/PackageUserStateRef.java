package lanrovex;

public class PackageUserStateRef {

    /**
     * Reflection handle for the hidden PackageUserState class.
     */
    public static Class Class = RefClass.init(PackageUserStateRef.class, "android.content.pm.PackageUserState");
    public static RefConstructor ctor;
}
