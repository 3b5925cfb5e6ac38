package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.favor.FavorableCommentActivity;
import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * When to ask for a store rating. favor_state: 0 never shown, 1 closed once, 2 closed twice, 3
 * rated; the prompt is due FAVOR_INTERVAL after the active time (the last install or upgrade, then
 * the first close), and never again from state 2 on.
 */
public class FavorUtil {
    static final long FAVOR_INTERVAL = 3 * 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs() {
        return Pref.getSharedPreferences(null);
    }

    public static void saveFavorState(int state) {
        prefs().edit().putInt("favor_state", state).apply();
    }

    public static void saveActiveTime() {
        prefs().edit().putLong("favor_active_time", System.currentTimeMillis()).apply();
    }

    /** True when some app can open this app's store page. */
    public static boolean hasAppMarket() {
        Context context = DockerApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** True once per new version code, which is then remembered. */
    public static boolean checkVersionUpgrade() {
        Context context = DockerApplication.getAppContext();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        if (prefs().getInt("favor_version_code", -1) == versionCode) {
            return false;
        }
        prefs().edit().putInt("favor_version_code", versionCode).apply();
        return true;
    }

    public static boolean isFavorDue() {
        SharedPreferences prefs = prefs();
        int state = prefs.getInt("favor_state", 0);
        long activeTime = prefs.getLong("favor_active_time", 0);
        if (state >= 2 || activeTime == 0) {
            return false;
        }
        return System.currentTimeMillis() - activeTime >= FAVOR_INTERVAL && hasAppMarket();
    }

    public static void openFavorPage(Activity activity) {
        activity.startActivity(new Intent(activity, FavorableCommentActivity.class));
        activity.overridePendingTransition(0, 0);
    }
}
