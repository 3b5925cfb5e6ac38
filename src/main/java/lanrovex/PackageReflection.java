package lanrovex;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import java.util.List;

/**
 * @see android.content.pm.PackageParser: the parser calls of API 14-15 and the parsed package's
 * parts, which every parser version shares.
 */
public class PackageReflection {

    public static Class Class = RefClass.init(PackageReflection.class, "android.content.pm.PackageParser");

    @MethodReflectParams("java.lang.String")
    public static RefConstructor ctor;
    @MethodReflectParams({"java.io.File", "java.lang.String", "android.util.DisplayMetrics", "int"})
    public static RefMethod parsePackage;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int"})
    public static RefMethod collectCertificates;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long"})
    public static RefStaticMethod<PackageInfo> generatePackageInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Package", "int"})
    public static RefStaticMethod<ApplicationInfo> generateApplicationInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Activity", "int"})
    public static RefStaticMethod<ActivityInfo> generateActivityInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Service", "int"})
    public static RefStaticMethod<ServiceInfo> generateServiceInfo;
    @MethodReflectParams({"android.content.pm.PackageParser$Provider", "int"})
    public static RefStaticMethod<ProviderInfo> generateProviderInfo;

    /**
     * PackageParser.Package before API 28, signed through mSignatures.
     */
    public static class Package {
        public static Class Class = RefClass.init(Package.class, "android.content.pm.PackageParser$Package");

        public static RefObject<String> packageName;
        public static RefObject<List> activities;
        public static RefObject<List> receivers;
        public static RefObject<List> services;
        public static RefObject<List> providers;
        public static RefObject<List> permissions;
        public static RefObject<List> permissionGroups;
        public static RefObject<List<String>> requestedPermissions;
        public static RefObject<Signature[]> mSignatures;
    }

    /**
     * PackageParser.Package from API 28, whose signatures moved into mSigningDetails.
     */
    public static class PackageApi28 {
        public static Class Class = RefClass.init(PackageApi28.class, "android.content.pm.PackageParser$Package");

        public static RefObject<String> packageName;
        public static RefObject<List> activities;
        public static RefObject<List> receivers;
        public static RefObject<List> services;
        public static RefObject<List> providers;
        public static RefObject<List> permissions;
        public static RefObject<List> permissionGroups;
        public static RefObject<List<String>> requestedPermissions;
    }

    public static class Component {
        public static Class Class = RefClass.init(Component.class, "android.content.pm.PackageParser$Component");

        public static RefObject<String> className;
        public static RefObject<List<IntentFilter>> intents;
    }

    public static class Permission {
        public static Class Class = RefClass.init(Permission.class, "android.content.pm.PackageParser$Permission");

        public static RefObject<PermissionInfo> info;
    }

    public static class PermissionGroup {
        public static Class Class = RefClass.init(PermissionGroup.class, "android.content.pm.PackageParser$PermissionGroup");

        public static RefObject<PermissionGroupInfo> info;
    }
}
