/*
 * Reads and writes the charge screen's settings and guide bookkeeping in shared preferences
 * through PrefUtil, and most setters also report a StatisticsReporter event. setSettingOpen
 * additionally mirrors the open state into ChargeConfigStorage's external config record, tagged
 * with SecurityAppManager's check mode. isScreenOn and isToolboxChargeScreenInstalled query the
 * system or a string preference exposed by SecurityAppManager's status interface, and both return
 * false if anything throws.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

public class ChargeScreenSettings {
    private static final String TAG = ChargeScreenSettings.class.getSimpleName();

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // A null PowerManager counts as screen off.
            return powerMgr != null && powerMgr.isScreenOn();
        }
        catch (Throwable e) {
            return false;
        }
    }

    public static boolean isChargingGuardOn(Context context) {
        // Defaults to on when the key was never written.
        return PrefUtil.getPrefBoolean(context, "NEW_SHAREDPREF_KEY_PAYSAFESVC_CHARGINGGUARD_OPEN", true);
    }

    public static void setChargingGuardOn(Context context, boolean value) {
        PrefUtil.setPrefBoolean(context, "NEW_SHAREDPREF_KEY_PAYSAFESVC_CHARGINGGUARD_OPEN", value);
        // The preference is stored before the event, and each of the two values reports a
        // different event.
        if (value) {
            StatisticsReporter.reportEvent(37, 1);
        }
        else {
            StatisticsReporter.reportEvent(38, 1);
        }
    }

    public static boolean isToolboxChargeScreenInstalled(Context context) {
        try {
            String s = "";
            // With no status interface s stays empty; "".split(",") yields one empty item, which
            // matches nothing, so the result is false.
            if (SecurityAppManager.getStatusInterface() != null) {
                s = SecurityAppManager.getStatusInterface().getSharedPrefString(context, "pref_tools_installed_items_v7", "key_tools_installed_items", "");
            }
            Logger4.logDebug(ChargeScreenSettings.TAG, "toolboxContent --> [1]");
            Logger4.logDebug(ChargeScreenSettings.TAG, "toolboxContent --> [" + s + "]");
            Logger4.logDebug(ChargeScreenSettings.TAG, "toolboxContent --> [2]");
            for (String item : s.split(",")) {
                // Items are compared exactly and not trimmed: "12,37" returns true, but "12, 37"
                // does not, because its item is " 37".
                if (TextUtils.equals("37", item)) {
                    Logger4.logDebug(ChargeScreenSettings.TAG, "toolboxContent --> [has chargescreen 37]");
                    return true;
                }
                Logger4.logDebug(ChargeScreenSettings.TAG, "toolboxContent --> [" + item + "]");
            }
            Logger4.logDebug(ChargeScreenSettings.TAG, "toolboxContent --> [no chargescreen 37]");
            return false;
        }
        catch (Throwable ex) {
            return false;
        }
    }

    public static int getSettingOpen(Context context) {
        // Open and alert default to 0, while news defaults to 1; the stored long is narrowed to
        // int.
        return (int)PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_OPEN", 0L);
    }

    public static int getSettingAlert(Context context) {
        return (int)PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_ALERT", 0L);
    }

    public static int getSettingNews(Context context) {
        return (int)PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_NEWS", 1L);
    }

    public static void setSettingOpen(Context context, int value, boolean isInitBySysInstall) {
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_OPEN", value);
        // Only values above 2 count as open; 0, 1 and 2 take the else branch.
        if (value > 2) {
            // The open record's type is 0 for an install-time initialisation and 1 otherwise.
            if (isInitBySysInstall) {
                ChargeConfigStorage.writeOpenRecord(context, SecurityAppManager.getCheckMode(), 0);
            }
            else {
                ChargeConfigStorage.writeOpenRecord(context, SecurityAppManager.getCheckMode(), 1);
            }
            // The first open time is kept: once non-zero, later opens leave it unchanged.
            if (PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_OPEN_TIME", 0L) == 0L) {
                PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_OPEN_TIME", System.currentTimeMillis());
            }
            StatisticsReporter.reportEvent(1, 1);
        }
        else {
            // A stored OpenType of -1 lets the next writeOpenRecord call overwrite the record
            // whatever the stored scene is.
            ChargeConfigStorage.writeOpenRecord(context, SecurityAppManager.getCheckMode(), -1);
            StatisticsReporter.reportEvent(4, 1);
        }
        // The raw value is reported after either branch; for example value 3 reports event 1 and
        // then event 20 carrying 3.
        StatisticsReporter.reportEvent(20, value);
    }

    public static void setSettingAlert(Context context, int value) {
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_ALERT", value);
        // Only 1 counts as on; any other value, including 2, reports the off event.
        if (value == 1) {
            StatisticsReporter.reportEvent(2, 1);
        }
        else {
            StatisticsReporter.reportEvent(5, 1);
        }
        StatisticsReporter.reportEvent(21, value);
    }

    public static void setSettingNews(Context context, int value) {
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_NEWS", value);
        if (value == 1) {
            StatisticsReporter.reportEvent(3, 1);
        }
        else {
            StatisticsReporter.reportEvent(6, 1);
        }
        StatisticsReporter.reportEvent(22, value);
    }

    public static void setSettingAds(Context context, int value) {
        // Stored under its own key, but it reports the same event numbers as setSettingNews.
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_ADS", value);
        if (value == 1) {
            StatisticsReporter.reportEvent(3, 1);
        }
        else {
            StatisticsReporter.reportEvent(6, 1);
        }
        StatisticsReporter.reportEvent(22, value);
    }

    public static long getGuideCount(Context context) {
        return PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_GUIDE_COUNT", 0L);
    }

    public static void setGuideCount(Context context, long value) {
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_GUIDE_COUNT", value);
    }

    public static long getGuideTime(Context context) {
        return PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_GUIDE_TIME", 0L);
    }

    public static void setGuideTime(Context context, long value) {
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_GUIDE_TIME", value);
    }

    /**
     * Set by the "chargescreen_g_w" broadcast (GlobalManagerGuardService).
     */
    public static void setGuideWindowEnabled(Context context, boolean value) {
        PrefUtil.setPrefBoolean(context, "NEW_SHAREDPREF_KEY_GUIDE_WINDOW", value);
    }

    public static String getDotGuideDate(Context context) {
        return PrefUtil.getPrefString(context, "NEW_SHAREDPREF_KEY_DOT_GUIDE_DATE", "");
    }

    public static void setDotGuideDate(Context context, String value) {
        PrefUtil.setPrefString(context, "NEW_SHAREDPREF_KEY_DOT_GUIDE_DATE", value);
    }

    public static Long getDotGuideCount(Context context) {
        // Returns a boxed Long and defaults to 1, not 0.
        return PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_DOT_GUIDE_COUNT", 1L);
    }

    public static void setDotGuideCount(Context context, Long value) {
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_DOT_GUIDE_COUNT", value);
    }

    public static String getBigBatteryBreathDate(Context context) {
        // Dates are stored as plain strings in whatever format the caller passes; an unset key
        // gives an empty string.
        return PrefUtil.getPrefString(context, "NEW_SHAREDPREF_KEY_BIG_BATTERY_BREATH_DATE", "");
    }

    public static void setBigBatteryBreathDate(Context context, String value) {
        PrefUtil.setPrefString(context, "NEW_SHAREDPREF_KEY_BIG_BATTERY_BREATH_DATE", value);
    }
}
