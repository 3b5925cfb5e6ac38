/*
 * Wraps PackageManager queries in static synchronized methods, so all calls share the class lock
 * and run one at a time across threads. The list queries turn any failure into a new empty list,
 * so callers get an empty list rather than an exception. getPackageInfo instead passes
 * NameNotFoundException on to the caller.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils2 {

    public static final synchronized List<PackageInfo> getInstalledPackages(
            final PackageManager pkgManager, final int flags) {
        List<PackageInfo> list;
        try {
            list = pkgManager.getInstalledPackages(flags);
        } catch (Throwable e) {
            list = new ArrayList<PackageInfo>();
        }
        return list;
    }

    public static final synchronized PackageInfo getPackageInfo(
            final PackageManager pkgManager, final String pkg, final int flags)
            throws PackageManager.NameNotFoundException {
        // Unlike the list queries, nothing is caught here; AppInfoUtils.getVersionName handles the
        // exception itself.
        return pkgManager.getPackageInfo(pkg, flags);
    }

    public static final synchronized List<ResolveInfo> queryIntentServices(
            final PackageManager pkgManager, final Intent intent,
            final int flags) {
        List<ResolveInfo> list;
        try {
            list = pkgManager.queryIntentServices(intent, flags);
        } catch (Throwable e) {
            list = new ArrayList<ResolveInfo>();
        }
        return list;
    }

    public static final synchronized List<ResolveInfo> queryIntentActivities(
            final PackageManager pkgManager, final Intent intent,
            final int flags) {
        List<ResolveInfo> list;
        try {
            list = pkgManager.queryIntentActivities(intent, flags);
        } catch (Throwable e) {
            list = new ArrayList<ResolveInfo>();
        }
        return list;
    }
}
