package lanrovex;

/**
 * PackageParser of API 16: stopped/enabled flags instead of a user state object.
 */
public class LegacyPackageParserRef {

    public static Class Class = RefClass.init(LegacyPackageParserRef.class, "android.content.pm.PackageParser");

    @MethodReflectParams({"java.lang.String"})
    public static RefConstructor ctor;
    @MethodReflectParams({"java.io.File", "java.lang.String", "android.util.DisplayMetrics", "int"})
    public static RefMethod parsePackage;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int"})
    public static RefMethod collectCertificates;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long", "java.util.HashSet"})
    public static RefStaticMethod<android.content.pm.PackageInfo> generatePackageInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int", "boolean", "int"})
    public static RefStaticMethod<android.content.pm.ApplicationInfo> generateApplicationInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Activity", "int", "boolean", "int", "int"})
    public static RefStaticMethod<android.content.pm.ActivityInfo> generateActivityInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Service", "int", "boolean", "int", "int"})
    public static RefStaticMethod<android.content.pm.ServiceInfo> generateServiceInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Provider", "int", "boolean", "int", "int"})
    public static RefStaticMethod<android.content.pm.ProviderInfo> generateProviderInfo;
}
