package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Adapter for the parser version that wants granted permissions as an android.util.ArraySet.
 */
public class PluginPackageV4 extends PluginPackageBase {
    Object holder;
    int userId;

    public PluginPackageV4(File file) {
        super(file);
    }

    @Override
    public void loadPackage(int flags) {
        parser = PackageParserRefV4.ctor.newInstance();
        pkg = PackageParserRefV4.parsePackage.invoke(parser, file, flags);
        holder = PackageUserStateRef.ctor.newInstance();
        // userId comes from this process's uid.
        userId = UserHandleRef.getUserId.invoke(android.os.Process.myUid()).intValue();
        // The fields above must be set before the base load.
        super.loadPackage(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserRefV4.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public PackageInfo createPackageInfo(int flags, List<String> grantedPermissions) {
        Object set = null;
        try {
            // ArraySet is created by reflection from the list. If that fails, it is logged and
            // null is passed as the permission set.
            set = Class.forName("android.util.ArraySet").getConstructor(Collection.class).newInstance(grantedPermissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both install and update times use the file's modification time.
        return PackageParserRefV4.generatePackageInfo.invoke(pkg, uid, flags, file.lastModified(), file.lastModified(), set, holder);
    }

    @Override
    public ApplicationInfo createApplicationInfo(int flags) {
        return PackageParserRefV4.generateApplicationInfo.invoke(pkg, flags, holder);
    }

    @Override
    public ActivityInfo createActivityInfo(Object activity, int flags) {
        return PackageParserRefV4.generateActivityInfo.invoke(activity, flags, holder, userId);
    }

    @Override
    public ActivityInfo createReceiverInfo(Object receiver, int flags) {
        return PackageParserRefV4.generateActivityInfo.invoke(receiver, flags, holder, userId);
    }

    @Override
    public ServiceInfo createServiceInfo(Object service, int flags) {
        return PackageParserRefV4.generateServiceInfo.invoke(service, flags, holder, userId);
    }

    @Override
    public ProviderInfo createProviderInfo(Object provider, int flags) {
        return PackageParserRefV4.generateProviderInfo.invoke(provider, flags, holder, userId);
    }
}
