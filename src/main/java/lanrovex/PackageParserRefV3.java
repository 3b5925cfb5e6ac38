package lanrovex;

/**
 * PackageParser of API 21: no-argument parser, parsePackage(File, int).
 */
public class PackageParserRefV3 {

    public static Class Class = RefClass.init(PackageParserRefV3.class, "android.content.pm.PackageParser");

    @MethodReflectParams({})
    public static RefConstructor ctor;
    @MethodReflectParams({"java.io.File", "int"})
    public static RefMethod parsePackage;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int"})
    public static RefMethod collectCertificates;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long", "java.util.HashSet", "android.content.pm.PackageUserState"})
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
