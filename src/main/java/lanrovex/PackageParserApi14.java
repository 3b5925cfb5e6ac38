/*
 * Parses a plugin APK through the platform package parser, reached by reflection, using the call
 * shapes of the oldest supported API range, then builds framework info objects from the parsed
 * package. parse must run first: it creates the parser from the APK path and stores both the
 * parser and the parsed package, which every other method reads. super.parse then reads the
 * package name back out of that parsed package.
 */
package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

public class PackageParserApi14 extends PluginPackageBase {
    protected PackageParserApi14(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        this.parser = PackageReflection.ctor.newInstance(apkFile.getAbsolutePath());
        this.parsedPackage = PackageReflection.parsePackage.invoke(this.parser, this.apkFile, null, new DisplayMetrics(), flags);
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageReflection.collectCertificates.invoke(this.parser, this.parsedPackage, flags);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        // grantedPermissions is not passed on; the shared group ids loaded by create go in its
        // place, and the APK file's last-modified time fills both time arguments.
        return PackageReflection.generatePackageInfo.invoke(this.parsedPackage, groupIds, flags, apkFile.lastModified(), apkFile.lastModified());
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return PackageReflection.generateApplicationInfo.invoke(this.parsedPackage, flags);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flag) {
        return PackageReflection.generateActivityInfo.invoke(activity, flag);
    }

    @Override
    public ActivityInfo generateReceiverInfo(Object receiver, int flag) {
        // Receivers go through the same activity-info generator as activities.
        return PackageReflection.generateActivityInfo.invoke(receiver, flag);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flag) {
        return PackageReflection.generateServiceInfo.invoke(service, flag);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flag) {
        return PackageReflection.generateProviderInfo.invoke(provider, flag);
    }
}
