/*
 * Follows the same adapter shape as the legacy one, built on PackageParserRefV2. Besides the
 * parser and parsedPackage, parse creates a user-state object through PackageUserStateRef and
 * computes userId, then runs the base parse. That holder is passed to every generator, and userId
 * to each component generator, so none of them can be called before parse.
 */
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
     * User-state object from PackageUserStateRef, made anew by each parse and shared by all
     * generate calls; null until parse runs.
     */
    Object holder;
    /**
     * Computed in parse from Process.myUid through UserHandleRef.getUserId and passed to each
     * component generator; 0 before parse.
     */
    int userId;

    protected PluginPackageV2(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        parser = PackageParserRefV2.ctor.newInstance(apkFile.getAbsolutePath());
        parsedPackage = PackageParserRefV2.parsePackage.invoke(parser, apkFile, null, new DisplayMetrics(), flags);
        holder = PackageUserStateRef.ctor.newInstance();
        // userId comes from this process's groupIds.
        userId = UserHandleRef.getUserId.invoke(android.os.Process.myUid()).intValue();
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        // Uses the parser and parsedPackage fields, so parse must come first.
        PackageParserRefV2.collectCertificates.invoke(parser, parsedPackage, flags);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        // Both install times come from apkFile.lastModified().
        return PackageParserRefV2.generatePackageInfo.invoke(parsedPackage, groupIds, flags, apkFile.lastModified(), apkFile.lastModified(), new HashSet(grantedPermissions), holder);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        // Application info gets the holder but no userId.
        return PackageParserRefV2.generateApplicationInfo.invoke(parsedPackage, flags, holder);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParserRefV2.generateActivityInfo.invoke(activity, flags, holder, userId);
    }

    @Override
    public ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        // Receivers go through the activity generator, as in the legacy adapter.
        return PackageParserRefV2.generateActivityInfo.invoke(receiver, flags, holder, userId);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParserRefV2.generateServiceInfo.invoke(service, flags, holder, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParserRefV2.generateProviderInfo.invoke(provider, flags, holder, userId);
    }
}
