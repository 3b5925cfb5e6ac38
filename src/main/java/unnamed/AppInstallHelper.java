package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The dynamic-password sign-in needs the authenticator app. Its package is named by this app's
 * manifest meta-data "qihoo_account_auth_app_package"; without one it counts as not installed.
 */
public class AppInstallHelper {

    public static boolean isAppInstalled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String pkg = meta != null ? meta.getString("qihoo_account_auth_app_package") : null;
            if (TextUtils.isEmpty(pkg)) {
                return false;
            }
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app's download page in the browser. */
    public static void openDownloadUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
