/*
 * Stores the trial promotion's state in the Pref shared preferences and decides whether the
 * promotion may be shown; all times are seconds since the epoch. shouldShowPromotion reads the
 * config through TrialConfigManager and checks it against the stored package, next-allowed time,
 * click flag and show count. isPromotionFinal and getLeftDays report on a trial once its final
 * time and package are stored.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.List;

public class TrialPromotionPrefs {
    /**
     * Checks run in a fixed order, and the first one that fails returns false. No package may be
     * stored yet. The promotion must be loaded and enabled. Twenty-four hours must have passed
     * since the last showing. Now must lie strictly between the start and end times. The user must
     * not have clicked, the show count must be below stime, and the promotion's package must be
     * among the installed plugins.
     */
    public static boolean shouldShowPromotion() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        String promotionPkg = prefs.getString("trail_promotion_pkg", "");
        if (!TextUtils.isEmpty(promotionPkg)) {//promotion once
            Log.d("TrialConfig", "alerady has promotion pkg " + promotionPkg);
            return false;
        }

        //check date
        TrialConfigManager manager = TrialConfigManager.getInstance();
        // Reloading first lets a newer config file change the time window and limits before they
        // are checked.
        manager.refreshConfig();
        TrialConfigManager.TrialPromotion tp = manager.getPromotion();
        if (tp == null || !tp.enabled) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;

        //24hour
        long duration = TrialPromotionPrefs.getPromotionDuration();
        // duration holds the earliest time of the next showing; 0 means the promotion was never
        // shown.
        if (duration != 0 && now <= duration) {
            Log.d("TrialConfig", "one day after");
            return false;
        }

        // time range
        if (now <= tp.startTime || now >= tp.endTime) {
            Log.d("TrialConfig", "not duration " + now + " sart " + tp.startTime + ", end " + tp.endTime);
            // Past the end time, the count, click flag and expire flag are cleared, so the next
            // promotion window starts fresh. Exactly at the end time nothing is reset.
            if (now > tp.endTime) {
                Log.d("TrialConfig", "next promotion ok ");
                TrialPromotionPrefs.resetPromotionCount();
                TrialPromotionPrefs.clearPromotionOnce();
                TrialPromotionPrefs.clearPromotionExpired();
            }
            return false;
        }
        // has user click
        if (TrialPromotionPrefs.isPromotionOnce()) {
            Log.d("TrialConfig", "Already click");
            return false;
        }
        // show count
        int count = prefs.getInt("trail_promotion_count", 0);
        Log.d("TrialConfig", "count " + count);
        // For example, with stime 3, counts 0, 1 and 2 pass, and after three showings this returns
        // false.
        if (count >= tp.maxCount) {
            return false;
        }

        //check package exist
        if(!isPackageInstalled(tp.packageName)){
            Log.d("TrialConfig", "not installed");
            return false;
        }

        return true;
    }

    /**
     * True only when a plugin record from UserPluginHelper has exactly this package name; a null
     * list counts as not installed.
     */
    private static boolean isPackageInstalled(String packageName) {
        List<UserPluginHelper.PluginRecord> pluginRecords = UserPluginHelper.queryPluginList(DockerApplication.getAppContext());

        if (pluginRecords != null) {
            for (UserPluginHelper.PluginRecord pluginRecord : pluginRecords) {
                if (pluginRecord.packageName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Once set, the click flag keeps shouldShowPromotion false until the flag is cleared after the
     * promotion window ends.
     */
    public static void markPromotionOnce() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        prefs.edit().putBoolean("trail_promotion_once", true).commit();
    }

    public static boolean isPromotionOnce() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        return prefs.getBoolean("trail_promotion_once", false);
    }

    public static void clearPromotionOnce() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        prefs.edit().putBoolean("trail_promotion_once", false).commit();
    }

    public static void resetPromotionCount() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        prefs.edit().putInt("trail_promotion_count", 0).commit();
    }

    public static void clearPromotionExpired() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        prefs.edit().putBoolean("trail_promotion_expire", false).commit();
    }

    public static void incrementPromotionCount() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        int count = prefs.getInt("trail_promotion_count", 0);
        count++;
        prefs.edit().putInt("trail_promotion_count", count).commit();
    }

    public static void setPromotionPkg(String pkg) {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        prefs.edit().putString("trail_promotion_pkg", pkg).commit();
    }

    public static String getPromotionPkg() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        String pkg = prefs.getString("trail_promotion_pkg", "");
        Log.d("TrialConfig", "readPromotionPkg" + pkg);
        return pkg;
    }

    public static void setPromotionUid(int uid) {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        prefs.edit().putInt("trail_promotion_uid", uid).commit();
    }

    public static int getPromotionUid() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        int uid = prefs.getInt("trail_promotion_uid", 0);
        Log.d("TrialConfig", "readPromotionUID " + uid);
        return uid;
    }

    /**
     * Stores now plus 86400 seconds, the earliest moment shouldShowPromotion may return true
     * again.
     */
    public static void setPromotionDuration() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        long duration = System.currentTimeMillis() / 1000L;

        duration += 24 * 60 * 60;

        prefs.edit().putLong("trail_promotion_duration", duration).commit();
    }

    public static long getPromotionDuration() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        return prefs.getLong("trail_promotion_duration", 0L);
    }

    /**
     * The trial ends trialDays days from now; for example, a trialday of 5 puts it 432000 seconds
     * ahead. Nothing is stored when no promotion is loaded.
     */
    public static void savePromotionFinalTime() {
        TrialConfigManager manager = TrialConfigManager.getInstance();
        manager.refreshConfig();
        TrialConfigManager.TrialPromotion tp = manager.getPromotion();
        if (tp != null) {
            final SharedPreferences prefs = Pref.getSharedPreferences(null);
            long time = System.currentTimeMillis() / 1000L + tp.trialDays * 24 * 60 * 60;

            prefs.edit().putLong("trail_promotion_final", time).commit();
        }
    }

    public static long getPromotionFinalTime() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        return prefs.getLong("trail_promotion_final", 0L);
    }

    /**
     * The cast happens before the division, and integer division drops the fraction toward zero
     * before 1 is added. For example, 302400 seconds left gives 3 + 1 = 4, and 50000 seconds past
     * the end gives 0 + 1 = 1. The result is clamped between 0 and trialDays, or 5 when no
     * promotion is loaded.
     */
    public static int getLeftDays() {
        long final_time = getPromotionFinalTime();
        long now = System.currentTimeMillis() / 1000L;
        int left = (int) (final_time - now) / 86400 + 1;
        Log.d("TrialConfig", "final" + final_time + ",now " + now + ",left " + left);
        TrialConfigManager manager = TrialConfigManager.getInstance();
        manager.refreshConfig();
        TrialConfigManager.TrialPromotion tp = manager.getPromotion();
        int total = 5;
        if (tp != null ) {
            total =  tp.trialDays;
        }

        if (left > total) {
            left = total;
        }
        if (left < 0) {
            left = 0;
        }
        return left;
    }

    /**
     * Without a stored package the answer is false. Once the final time has passed, the expire
     * flag is written, so later calls return true from the flag without comparing times, until
     * clearPromotionExpired resets it.
     */
    public static boolean isPromotionFinal() {
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        boolean isFinal;
        String promotionPkg = prefs.getString("trail_promotion_pkg", "");
        if (!TextUtils.isEmpty(promotionPkg)) {
            isFinal = prefs.getBoolean("trail_promotion_expire", false);
            if (!isFinal) {
                long now = System.currentTimeMillis() / 1000L;
                isFinal = now > getPromotionFinalTime();
                if (isFinal) {
                    prefs.edit().putBoolean("trail_promotion_expire", true).commit();
                }
            }
            Log.d("TrialConfig", "isFinal " + isFinal);
        } else {
            Log.d("TrialConfig", "isFinal no trial pkg");
            isFinal = false;
        }

        return isFinal;
    }
}
