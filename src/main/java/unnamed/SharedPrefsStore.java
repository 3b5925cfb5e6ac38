/*
 * Implements StatusInterface on top of Pref. Each get or put resolves the named preferences
 * through getPrefs, logs the key and value, and falls back to the given default if no preferences
 * object comes back. Writes use commit, so each put writes synchronously and covers a single key.
 * registerMonitor stands apart from these methods and ties the toolbox's installed-items file to
 * the charge-screen settings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Each call looks the named preferences up again through Pref; the static fields hold only what
 * registerMonitor listens to.
 */
public class SharedPrefsStore implements StatusInterface {

    private static final String TAG = SharedPrefsStore.class.getSimpleName();

    /**
     * Written only by registerMonitor. The instance methods declare a local variable with the same
     * name and never read this field.
     */
    private static SharedPreferences prefs = null;
    private static SharedPreferences.OnSharedPreferenceChangeListener changeListener = null;

    /**
     * context is accepted but not used; the name alone selects the preferences.
     */
    public static SharedPreferences getPrefs(Context context, String constPrefsName) {
        return Pref.getSharedPreferences(constPrefsName);
    }

    @Override
    public void putLong(Context context, String prefsName, String key, long value) {
        DebugLog.d(TAG, "putLong " + prefsName + " " + key + " --> " + value);
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            prefs.edit().putLong(key, value).commit();
        }
    }

    @Override
    public long getLong(Context context, String prefsName, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            // The key is read twice, once for the log and once for the result. Both reads use
            // defaultValue, so a missing key both logs and returns the default.
            DebugLog.d(TAG, "getLong " + prefsName + " " + key + " --> " + prefs.getLong(key, defaultValue));
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void putString(Context context, String prefsName, String key, String value) {
        DebugLog.d(TAG, "putString " + prefsName + " " + key + " --> " + value);
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            prefs.edit().putString(key, value).commit();
        }
    }

    @Override
    public String getString(Context context, String prefsName, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            DebugLog.d(TAG, "getString " + prefsName + " " + key + " --> " + prefs.getString(key, defaultValue));
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void putBoolean(Context context, String prefsName, String key, boolean value) {
        DebugLog.d(TAG, "putLong " + prefsName + " " + key + " --> " + value);
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    @Override
    public boolean getBoolean(Context context, String prefsName, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            DebugLog.d(TAG, "getBoolean " + prefsName + " " + key + " --> " + prefs.getBoolean(key, defaultValue));
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void remove(Context context, String prefsName, String key) {
        DebugLog.d(TAG, "remove " + prefsName + " " + key);
        SharedPreferences prefs = getPrefs(context, prefsName);
        if (null != prefs) {
            // Removing a key that is not present leaves the stored values unchanged, but commit
            // still runs.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();

        }
    }

    @Override
    public String getSharedPrefString(Context context, String prefsName, String key, String defaultValue) {
        // Delegates to getString, so it shares that method's lookup, logging and default.
        return getString(context, prefsName, key, defaultValue);
    }

    /**
     * Listens to the toolbox's installed items (the list isToolboxChargeScreenInstalled reads).
     * Once they name the charge screen while it was never chosen, it is switched on as
     * ChargeScreenController.init does for an installed one. The listener is held in a static
     * field because SharedPreferences keeps its listeners weakly.
     */
    public static void registerMonitor(final Context context) {
        DebugLog.d(TAG, "registerMonitor");
        // Calling registerMonitor again overwrites both static fields and registers one more
        // listener on the preferences.
        prefs = getPrefs(context, "pref_tools_installed_items_v7");
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The conditions are checked left to right. isToolboxChargeScreenInstalled is only
                // consulted when the key matches and the open setting is 0.
                if ("key_tools_installed_items".equals(key) && ChargeScreenSettings.getSettingOpen(context) == 0
                        && ChargeScreenSettings.isToolboxChargeScreenInstalled(context)) {
                    // All four settings are written before MonitorFacade.enableMonitor runs, so
                    // the monitor starts with them already in place.
                    ChargeScreenSettings.setSettingOpen(context, 6, true);
                    ChargeScreenSettings.setSettingAlert(context, 1);
                    ChargeScreenSettings.setSettingNews(context, 1);
                    ChargeScreenSettings.setSettingAds(context, 1);
                    MonitorFacade.enableMonitor();
                }
            }
        };
        // If getPrefs returns null, the listener is built but never registered, and no change is
        // ever seen.
        if (null != prefs) {
            prefs.registerOnSharedPreferenceChangeListener(changeListener);
        }
    }
}
