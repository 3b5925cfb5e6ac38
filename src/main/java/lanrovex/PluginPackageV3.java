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
 * the apkFile and flags.
 */
public class PluginPackageV3 extends PluginPackageBase {
    Object holder;
    int userId;

    public PluginPackageV3(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        parser = PackageParserRefV3.ctor.newInstance();
        parsedPackage = PackageParserRefV3.parsePackage.invoke(parser, apkFile, flags);
        // A new user-state holder is created on each load and shared by all generate calls.
        holder = PackageUserStateRef.ctor.newInstance();
        // userId comes from this process's groupIds.
        userId = UserHandleRef.getUserId.invoke(android.os.Process.myUid()).intValue();
        // The parser, parsedPackage, holder and userId must be set before the base load, which may call
        // them.
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserRefV3.collectCertificates.invoke(parser, parsedPackage, flags);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        // Both install and update times use the apkFile's modification time.
        return PackageParserRefV3.generatePackageInfo.invoke(parsedPackage, groupIds, flags, apkFile.lastModified(), apkFile.lastModified(), new HashSet(grantedPermissions), holder);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParserRefV3.generateApplicationInfo.invoke(parsedPackage, flags, holder);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParserRefV3.generateActivityInfo.invoke(activity, flags, holder, userId);
    }

    @Override
    public ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        return PackageParserRefV3.generateActivityInfo.invoke(receiver, flags, holder, userId);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParserRefV3.generateServiceInfo.invoke(service, flags, holder, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParserRefV3.generateProviderInfo.invoke(provider, flags, holder, userId);
    }
}
