/*
 * Adapter for the parser reached through PackageParserRefV4, whose constructor takes no arguments
 * and whose parsePackage takes only the APK file and flags. parse fills parser, parsedPackage, a
 * PackageUserStateRef holder and a userId computed from this process's uid, then runs the base
 * parse. Every generate method reuses those fields, so parse comes first. Granted permissions are
 * passed as an android.util.ArraySet instead of a HashSet.
 */
package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class PluginPackageV4 extends PluginPackageBase {
    Object holder;
    /**
     * Computed in parse from Process.myUid through UserHandleRef.getUserId and passed to each
     * component generator.
     */
    int userId;

    public PluginPackageV4(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        parser = PackageParserRefV4.ctor.newInstance();
        parsedPackage = PackageParserRefV4.parsePackage.invoke(parser, apkFile, flags);
        holder = PackageUserStateRef.ctor.newInstance();
        // userId comes from this process's groupIds.
        userId = UserHandleRef.getUserId.invoke(android.os.Process.myUid()).intValue();
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserRefV4.collectCertificates.invoke(parser, parsedPackage, flags);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        // Stays null if the ArraySet cannot be built, and that null is then passed to the
        // generator as the permission set.
        Object set = null;
        try {
            // Finds android.util.ArraySet by name and calls its Collection constructor, so the set
            // starts with every granted permission; any failure is printed and swallowed.
            set = Class.forName("android.util.ArraySet").getConstructor(Collection.class).newInstance(grantedPermissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both install and update times use the apkFile's modification time.
        return PackageParserRefV4.generatePackageInfo.invoke(parsedPackage, groupIds, flags, apkFile.lastModified(), apkFile.lastModified(), set, holder);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParserRefV4.generateApplicationInfo.invoke(parsedPackage, flags, holder);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParserRefV4.generateActivityInfo.invoke(activity, flags, holder, userId);
    }

    @Override
    public ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        // Receivers reuse the activity generator, since both produce ActivityInfo.
        return PackageParserRefV4.generateActivityInfo.invoke(receiver, flags, holder, userId);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParserRefV4.generateServiceInfo.invoke(service, flags, holder, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParserRefV4.generateProviderInfo.invoke(provider, flags, holder, userId);
    }
}
