/*
 * Looks up a package's version name and user-visible label, falling back to strings built from the
 * package name when the lookup fails.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    public static String getVersionName(final Context c, final String pkgName) {
        // Returned when the package is not found or any error occurs, e.g. "pkg-empty-version" for
        // package "pkg".
        String versionName = pkgName + "-empty-version";
        try {
            PackageManager pkgMgr = c.getPackageManager();
            PackageInfo packageInfo = PackageUtils2.getPackageInfo(pkgMgr,
                    pkgName, 0);
            String name = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            // A null versionName falls back to the version code as text, so 42 becomes "42"; a
            // code of 0 keeps the fallback string.
            if (name == null) {
                if (versionCode != 0) {
                    name = String.valueOf(versionCode);
                } else {
                    name = versionName;
                }
            }
            versionName = name;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Throwable e) {
        }
        return versionName;
    }

    public static String getAppLabel(final Context c, final String pkgName) {
        // Returned unchanged if the package is unknown or the label lookup fails.
        String appName = pkgName;
        try {
            PackageManager pm = c.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
            appName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Throwable e) {
        }
        return appName;
    }
}
