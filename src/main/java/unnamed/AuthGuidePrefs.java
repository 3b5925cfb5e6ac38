/*
 * Reads and writes single values in the preferences file auth_guide_config_sdk, fetched from
 * AppEnv.prefsProvider on every call. Each put commits synchronously before returning and ignores
 * whether the write succeeded, and each get returns the supplied default when the key is absent.
 */
package unnamed;

import android.content.SharedPreferences;

public class AuthGuidePrefs {

    public static SharedPreferences getAuthGuidePrefs() {
        return AppEnv.prefsProvider.getSharedPreferences(AppEnv.appContext, "auth_guide_config_sdk");
    }
    
    /**
     * Opens any other named file through the same provider; AuthRequestPrefs uses it when
     * AppEnv.skipAutoCheck is set.
     */
    public static SharedPreferences getPrefs(String name) {
        return AppEnv.prefsProvider.getSharedPreferences(AppEnv.appContext, name);
    }
    
    public static void putString(String key, String value) {
        getAuthGuidePrefs().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getAuthGuidePrefs().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getAuthGuidePrefs().edit()
                .putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getAuthGuidePrefs().getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        getAuthGuidePrefs().edit().putInt(key, value).commit();
    }
    
    public static int getInt(String key, int defValue) {
        return getAuthGuidePrefs().getInt(key, defValue);
    }
    
    public static void putLong(String key, long value) {
    	getAuthGuidePrefs().edit().putLong(key, value).commit();
    }
    
    public static long getLong(String key, long defValue) {
    	return getAuthGuidePrefs().getLong(key, defValue);
    }
    
}
