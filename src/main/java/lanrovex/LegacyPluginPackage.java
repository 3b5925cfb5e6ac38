/*
 * Wraps one APK file for PluginPackageBase by calling a package parser through the handles in
 * LegacyPackageParserRef. parse creates a parser from the APK's absolute path, parses the file
 * with a fresh DisplayMetrics, caches the caller's user id and then runs the base parse. Every
 * generate method hands the stored parsedPackage, or a component object, back to the matching
 * generator, so parse has to run first.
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

public class LegacyPluginPackage extends PluginPackageBase {
    /**
     * Set only by parse from LegacyUserHandleRef.myUserId and passed to each component generator;
     * it stays 0 until parse runs.
     */
    int userId;

    protected LegacyPluginPackage(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        // The parser and parsedPackage must be set before super.parse, which depends on them.
        parser = LegacyPackageParserRef.ctor.newInstance(apkFile.getAbsolutePath());
        parsedPackage = LegacyPackageParserRef.parsePackage.invoke(parser, apkFile, null, new DisplayMetrics(), flags);
        userId = LegacyUserHandleRef.myUserId.invoke().intValue();
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        // Uses the parser and parsedPackage fields, so it needs parse to have run.
        LegacyPackageParserRef.collectCertificates.invoke(parser, parsedPackage, flags);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        // Both time arguments use the apkFile's modification time, so first-install and last-update
        // times are the same.
        return LegacyPackageParserRef.generatePackageInfo.invoke(parsedPackage, groupIds, flags, apkFile.lastModified(), apkFile.lastModified(), new HashSet(grantedPermissions));
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        // Unlike the component generators below, this call passes no userId.
        return LegacyPackageParserRef.generateApplicationInfo.invoke(parsedPackage, flags, false, 1);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return LegacyPackageParserRef.generateActivityInfo.invoke(activity, flags, false, 1, userId);
    }

    @Override
    public ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        // Receivers reuse the activity generator because both produce ActivityInfo.
        return LegacyPackageParserRef.generateActivityInfo.invoke(receiver, flags, false, 1, userId);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return LegacyPackageParserRef.generateServiceInfo.invoke(service, flags, false, 1, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return LegacyPackageParserRef.generateProviderInfo.invoke(provider, flags, false, 1, userId);
    }
}
