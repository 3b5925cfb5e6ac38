package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter for the parser whose constructor takes no arguments and whose parsePackage takes only
 * the file and flags.
 */
public class PluginPackageV3 extends PluginPackageBase {
    Object holder;
    int userId;

    public PluginPackageV3(File file) {
        super(file);
    }

    @Override
    public void loadPackage(int flags) {
        parser = PackageParserRefV3.ctor.newInstance();
        pkg = PackageParserRefV3.parsePackage.invoke(parser, file, flags);
        // A new user-state holder is created on each load and shared by all generate calls.
        holder = PackageUserStateRef.ctor.newInstance();
        // userId comes from this process's uid.
        userId = UserHandleRef.getUserId.invoke(android.os.Process.myUid()).intValue();
        // The parser, pkg, holder and userId must be set before the base load, which may call
        // them.
        super.loadPackage(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserRefV3.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public PackageInfo createPackageInfo(int flags, List<String> grantedPermissions) {
        // Both install and update times use the file's modification time.
        return PackageParserRefV3.generatePackageInfo.invoke(pkg, uid, flags, file.lastModified(), file.lastModified(), new HashSet(grantedPermissions), holder);
    }

    @Override
    public ApplicationInfo createApplicationInfo(int flags) {
        return PackageParserRefV3.generateApplicationInfo.invoke(pkg, flags, holder);
    }

    @Override
    public ActivityInfo createActivityInfo(Object activity, int flags) {
        return PackageParserRefV3.generateActivityInfo.invoke(activity, flags, holder, userId);
    }

    @Override
    public ActivityInfo createReceiverInfo(Object receiver, int flags) {
        return PackageParserRefV3.generateActivityInfo.invoke(receiver, flags, holder, userId);
    }

    @Override
    public ServiceInfo createServiceInfo(Object service, int flags) {
        return PackageParserRefV3.generateServiceInfo.invoke(service, flags, holder, userId);
    }

    @Override
    public ProviderInfo createProviderInfo(Object provider, int flags) {
        return PackageParserRefV3.generateProviderInfo.invoke(provider, flags, holder, userId);
    }
}
