/*
 * Finds the activities that can handle an intent and can pin the intent to a matching activity in
 * one named package; setComponentForPackage builds on the list from queryActivities.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class ActivityUtils {

    public static final List<ResolveInfo> queryActivities(final Context c,
            final Intent intent, final boolean filterByDefault) {
        // Stays null only if something throws before the query returns, such as a null context;
        // the package query itself gives an empty list on failure.
        List<ResolveInfo> list = null;
        try {
            // MATCH_DEFAULT_ONLY limits the results to activities that accept the default
            // category.
            int flags = (filterByDefault ? PackageManager.MATCH_DEFAULT_ONLY
                    : 0);
            list = PackageUtils2.queryIntentActivities(c.getPackageManager(),
                    intent, flags);
        } catch (Throwable e) {
        }
        return list;
    }

    public static final boolean setComponentForPackage(final Context c,
            final Intent intent, final boolean filterByDefault,
            final boolean firstOne, final String packagename) {
        List<ResolveInfo> list = ActivityUtils.queryActivities(c, intent,
                filterByDefault);
        // The result tells whether any activity resolved at all, whether or not one belonged to
        // packagename.
        boolean installed = false;
        if (list != null && list.size() > 0) {
            installed = true;
            if (firstOne) {
                String pkg, cls;
                // The first entry in the package manager's order whose package equals packagename
                // becomes the intent's explicit component; if none matches, the intent is left as
                // it was.
                for (ResolveInfo info : list) {
                    if (info.activityInfo != null) {
                        pkg = info.activityInfo.packageName;
                        cls = info.activityInfo.name;
                        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
                            if ((pkg.equals(packagename))) {
                                intent.setComponent(new ComponentName(pkg, cls));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return installed;
    }
}
