/*
 * Reports whether a package is installed by asking the PackageManager for its info; a lookup
 * failure counts as not installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil2 {

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installFlag = false;
        if (context.getPackageManager() != null) {
            PackageInfo packageInfo = null;
            try {
                // Flags 0 fetch only basic info; an unknown name throws NameNotFoundException,
                // caught below.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }

            if (packageInfo != null) {
                installFlag = true;
            } else {
                installFlag = false;
            }
        }
        return installFlag;
    }
}
