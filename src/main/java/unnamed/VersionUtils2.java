/*
 * Reads the calling app's own version name from the package manager. It returns an empty string
 * instead of null when the name is missing or the lookup fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class VersionUtils2 {

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;

            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
