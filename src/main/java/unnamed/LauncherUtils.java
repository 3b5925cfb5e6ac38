/*
 * Decides whether the launcher is in front: the package of the current top activity, taken from
 * ChargeScreenHelper, is looked up among the packages whose activities answer the HOME intent.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LauncherUtils {
    private static final String TAG = LauncherUtils.class.getSimpleName();

    public static boolean isLauncherDefault(Context context) {
        return containsPackage(getDefaultLauncherPackage(context), getHomePackages(context));
    }

    public static String getDefaultLauncherPackage(Context context) {
        String packageName = null;
        try {
            // Any failure here leaves packageName null, which becomes "-".
            final ComponentName component = ChargeScreenHelper.getTopActivity(context);
            if (component != null) {
                packageName = component.getPackageName();
            }
        }
        catch (Throwable t) {}
        // "-" is returned instead of null, so callers always get a non-null string.
        return packageName == null ? "-" : packageName;
    }

    public static List<String> getHomePackages(final Context context) {
        final ArrayList<String> list = new ArrayList<String>();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // MATCH_DEFAULT_ONLY limits results to activities handling the default category.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // One entry per matching activity, so a package with several home activities appears
            // more than once.
            list.add(info.activityInfo.packageName);
        }
        return list;
    }

    public static boolean containsPackage(String lowerCase, final List<String> list) {
        // A null or empty name returns false without touching the list.
        if (!TextUtils.isEmpty(lowerCase)) {
            // Only the argument is lowercased, with the default locale; list entries are compared
            // as-is, by exact equality.
            lowerCase = lowerCase.toLowerCase(Locale.getDefault());
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).equals(lowerCase)) {
                    return true;
                }
            }
        }
        return false;
    }
}
