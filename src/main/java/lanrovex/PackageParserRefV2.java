package lanrovex;

/**
 * PackageParser of API 17-20: parser built from the archive path, per-user state objects.
 */
public class PackageParserRefV2 {

    public static Class Class = RefClass.init(PackageParserRefV2.class, "android.content.pm.PackageParser");

    @MethodReflectParams({"java.lang.String"})
    public static RefConstructor ctor;
    @MethodReflectParams({"java.io.File", "java.lang.String", "android.util.DisplayMetrics", "int"})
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
