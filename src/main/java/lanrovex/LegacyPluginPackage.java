package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Package adapter for the older parser API, whose generate calls take a user-state boolean and a
 * fixed 1 instead of a user-state holder object.
 */
public class LegacyPluginPackage extends PluginPackageBase {
    int userId;

    protected LegacyPluginPackage(File file) {
        super(file);
    }

    @Override
    public void loadPackage(int flags) {
        // The parser and pkg must be set before super.loadPackage, which depends on them.
        parser = LegacyPackageParserRef.ctor.newInstance(file.getAbsolutePath());
        pkg = LegacyPackageParserRef.parsePackage.invoke(parser, file, null, new DisplayMetrics(), flags);
        // userId is read from the current process and used by every component info generator.
        userId = LegacyUserHandleRef.myUserId.invoke().intValue();
        super.loadPackage(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        LegacyPackageParserRef.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public PackageInfo createPackageInfo(int flags, List<String> grantedPermissions) {
        // Both time arguments use the file's modification time, so first-install and last-update
        // times are the same.
        return LegacyPackageParserRef.generatePackageInfo.invoke(pkg, uid, flags, file.lastModified(), file.lastModified(), new HashSet(grantedPermissions));
    }

    @Override
    public ApplicationInfo createApplicationInfo(int flags) {
        return LegacyPackageParserRef.generateApplicationInfo.invoke(pkg, flags, false, 1);
    }

    @Override
    public ActivityInfo createActivityInfo(Object activity, int flags) {
        return LegacyPackageParserRef.generateActivityInfo.invoke(activity, flags, false, 1, userId);
    }

    @Override
    public ActivityInfo createReceiverInfo(Object receiver, int flags) {
        return LegacyPackageParserRef.generateActivityInfo.invoke(receiver, flags, false, 1, userId);
    }

    @Override
    public ServiceInfo createServiceInfo(Object service, int flags) {
        return LegacyPackageParserRef.generateServiceInfo.invoke(service, flags, false, 1, userId);
    }

    @Override
    public ProviderInfo createProviderInfo(Object provider, int flags) {
        return LegacyPackageParserRef.generateProviderInfo.invoke(provider, flags, false, 1, userId);
    }
}
