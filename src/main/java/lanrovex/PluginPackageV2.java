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

public class PluginPackageV2 extends PluginPackageBase {
    /**
     * Per-user state holder passed to every generate call, created once per load.
     */
    Object holder;
    int userId;

    protected PluginPackageV2(File file) {
        super(file);
    }

    @Override
    public void loadPackage(int flags) {
        // The parser takes the archive path, and parsing uses default display metrics.
        parser = PackageParserRefV2.ctor.newInstance(file.getAbsolutePath());
        pkg = PackageParserRefV2.parsePackage.invoke(parser, file, null, new DisplayMetrics(), flags);
        holder = PackageUserStateRef.ctor.newInstance();
        // userId comes from this process's uid.
        userId = UserHandleRef.getUserId.invoke(android.os.Process.myUid()).intValue();
        // The fields above must be set before the base load runs.
        super.loadPackage(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserRefV2.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public PackageInfo createPackageInfo(int flags, List<String> grantedPermissions) {
        // Both install times come from file.lastModified().
        return PackageParserRefV2.generatePackageInfo.invoke(pkg, uid, flags, file.lastModified(), file.lastModified(), new HashSet(grantedPermissions), holder);
    }

    @Override
    public ApplicationInfo createApplicationInfo(int flags) {
        return PackageParserRefV2.generateApplicationInfo.invoke(pkg, flags, holder);
    }

    @Override
    public ActivityInfo createActivityInfo(Object activity, int flags) {
        return PackageParserRefV2.generateActivityInfo.invoke(activity, flags, holder, userId);
    }

    @Override
    public ActivityInfo createReceiverInfo(Object receiver, int flags) {
        return PackageParserRefV2.generateActivityInfo.invoke(receiver, flags, holder, userId);
    }

    @Override
    public ServiceInfo createServiceInfo(Object service, int flags) {
        return PackageParserRefV2.generateServiceInfo.invoke(service, flags, holder, userId);
    }

    @Override
    public ProviderInfo createProviderInfo(Object provider, int flags) {
        return PackageParserRefV2.generateProviderInfo.invoke(provider, flags, holder, userId);
    }
}
