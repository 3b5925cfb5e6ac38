package lanrovex;

/**
 * PackageParser of API 22: granted permissions as an ArraySet.
 */
public class PackageParserRefV4 {

    public static Class Class = RefClass.init(PackageParserRefV4.class, "android.content.pm.PackageParser");

    @MethodReflectParams({})
    public static RefConstructor ctor;
    @MethodReflectParams({"java.io.File", "int"})
    public static RefMethod parsePackage;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int"})
    public static RefMethod collectCertificates;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long", "android.util.ArraySet", "android.content.pm.PackageUserState"})
    public static RefStaticMethod<android.content.pm.PackageInfo> generatePackageInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int", "android.content.pm.PackageUserState"})
    public static RefStaticMethod<android.content.pm.ApplicationInfo> generateApplicationInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Activity", "int", "android.content.pm.PackageUserState", "int"})
    public static RefStaticMethod<android.content.pm.ActivityInfo> generateActivityInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Service", "int", "android.content.pm.PackageUserState", "int"})
    public static RefStaticMethod<android.content.pm.ServiceInfo> generateServiceInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Provider", "int", "android.content.pm.PackageUserState", "int"})
    public static RefStaticMethod<android.content.pm.ProviderInfo> generateProviderInfo;
}
