/*
 * Stores string settings in one private SharedPreferences file per user, named with the user id,
 * and prefixes each key with its table number so all tables share that file. Example: key "font"
 * in table 2 for user 0 is kept as "2_font" in sys_setting_0. getSetting returns null for a
 * missing key, and clearSettings empties every table for that user.
 */
package lanrovex;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static final String TAG = SettingsStore.class.getSimpleName();

    public static String getSetting(Context ctx, int userId, int table, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("sys_setting_" + userId, Context.MODE_PRIVATE);
        String compositeKey = table + "_" + key;
        return sp.getString(compositeKey, null);
    }

    public static void putSetting(Context ctx, int userId, int table, String key, String val) {
        SharedPreferences sp = ctx.getSharedPreferences("sys_setting_" + userId, Context.MODE_PRIVATE);
        String compositeKey = table + "_" + key;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(compositeKey, val);
        editor.apply();
    }

    public static void clearSettings(Context ctx, int userId) {
        SharedPreferences sp = ctx.getSharedPreferences("sys_setting_" + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
