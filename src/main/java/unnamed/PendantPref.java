/*
 * Stores the pendant's settings and progress as key/value pairs in one shared preference table
 * named "pendant_table", fetched through Pref on every call. saveConfig writes a whole parsed
 * config at once and also clears the install and icon paths, so each new config must fetch its
 * icon again and record a fresh install before a type 1 pendant can show. Writes use apply, which
 * updates memory at once and saves to disk later. Getters fall back to defaults: -1 for times and
 * types, 0 for the last install time, null for the wait list and "" for the other strings.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class PendantPref {

    /**
     * Holds the JSON from PendantConfigLoader.toJsonString; reads back null when never written.
     */
    public static void setWaitInstallList(String listJson) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("wait_install_list", listJson);
        editor.apply();
    }

    public static String getWaitInstallList() {
        return Pref.getSharedPreferences("pendant_table").getString("wait_install_list", null);
    }

    public static boolean isPendantEnabled() {
        // Defaults to false, so the pendant stays hidden until a config enables it.
        return Pref.getSharedPreferences("pendant_table").getBoolean("pendant_enable", false);
    }

    public static void setPendantEnable(boolean enable) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putBoolean("pendant_enable", enable);
        editor.apply();
    }

    public static void setStartTime(long time) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putLong("start_time", time);
        editor.apply();
    }

    public static long getStartTime() {
        return Pref.getSharedPreferences("pendant_table").getLong("start_time", -1);
    }

    public static void setEndTime(long time) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putLong("end_time", time);
        editor.apply();
    }

    public static long getEndTime() {
        return Pref.getSharedPreferences("pendant_table").getLong("end_time", -1);
    }

    /**
     * Removing before putting in the same editor leaves the int as the final value even if the key
     * held another type.
     */
    public static void setType(int type) {
        SharedPreferences pref = Pref.getSharedPreferences("pendant_table");
        SharedPreferences.Editor editor = pref.edit();
        if (pref.contains("type")) {
            editor.remove("type");
        }
        editor.putInt("type", type);
        editor.apply();
    }

    public static void setName(String name) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("name", name);
        editor.apply();
    }

    public static String getName() {
        return Pref.getSharedPreferences("pendant_table").getString("name", "");
    }

    public static int getType() {
        SharedPreferences pref = Pref.getSharedPreferences("pendant_table");
        int type = -1;
        try {
            // getInt throws ClassCastException when the stored value is not an int; that case is
            // swallowed and reported as -1, the same as no type.
            type = pref.getInt("type", -1);
        } catch (Exception e) {
        }
        return type;
    }

    public static void setInstallType(int type) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putInt("install_type", type);
        editor.apply();
    }

    public static int getInstallType() {
        return Pref.getSharedPreferences("pendant_table").getInt("install_type", -1);
    }

    public static void setWebUrl(String url) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        // "web_rul" is the key used by both this setter and getWebUrl; changing one alone loses
        // the stored value.
        editor.putString("web_rul", url);
        editor.apply();
    }

    public static void setInstallPath(String path) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("install_path", path);
        editor.apply();
    }

    public static void clearInstallInfo() {
        // Clears only when a config name is stored, so with no config nothing changes.
        if (!TextUtils.isEmpty(getName())) {
            setInstallPath("");
            setIconPath("");
        }
    }

    public static void setIconPath(String path) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("icon_path", path);
        editor.apply();
    }

    public static String getIconPath() {
        return Pref.getSharedPreferences("pendant_table").getString("icon_path", "");
    }

    public static String getInstallPath() {
        return Pref.getSharedPreferences("pendant_table").getString("install_path", "");
    }

    public static String getWebUrl() {
        return Pref.getSharedPreferences("pendant_table").getString("web_rul", "");
    }

    public static void setIconUrl(String url) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        // "icon_rul" is shared with getIconUrl, which downloadIcon reads; the two keys must stay
        // identical.
        editor.putString("icon_rul", url);
        editor.apply();
    }

    public static String getIconUrl() {
        return Pref.getSharedPreferences("pendant_table").getString("icon_rul", "");
    }

    public static void updateLastTime() {
        // Milliseconds, unlike the start and end times, which shouldShowPendant compares in
        // seconds.
        Pref.getSharedPreferences("pendant_table").edit().putLong("last_time", System.currentTimeMillis()).apply();
    }

    public static long getLastTime() {
        // The default 0 makes elapsedSinceLastCheck treat a missing value as an install long ago.
        return Pref.getSharedPreferences("pendant_table").getLong("last_time", 0);
    }

    public static void setTitle(String title) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("title", title);
        editor.apply();
    }

    public static String getTitle() {
        return Pref.getSharedPreferences("pendant_table").getString("title", "");
    }

    public static void setHit(String text) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("hit", text);
        editor.apply();
    }

    public static String getHit() {
        return Pref.getSharedPreferences("pendant_table").getString("hit", "");
    }

    public static void setClickText(String text) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("click_text", text);
        editor.apply();
    }

    public static String getClickText() {
        return Pref.getSharedPreferences("pendant_table").getString("click_text", "");
    }

    public static void setPackageName(String packageName) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("package_name", packageName);
        editor.apply();
    }

    public static String getPackageName() {
        return Pref.getSharedPreferences("pendant_table").getString("package_name", "");
    }

    public static void setDependPkg(String dependPkg) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("pendant_table").edit();
        editor.putString("depend_pkg", dependPkg);
        editor.apply();
    }

    public static String getDependPkg() {
        return Pref.getSharedPreferences("pendant_table").getString("depend_pkg", "");
    }

    public static void saveConfig(PendantConfig config) {
        // Null is ignored; otherwise every field is written, replacing earlier values even for
        // fields the new config's type did not set.
        if (config != null) {
            setPendantEnable(config.enabled);
            setStartTime(config.startTime);
            setEndTime(config.endTime);
            setType(config.type);
            setName(config.name);
            setIconUrl(config.iconUrl);
            setWebUrl(config.webUrl);
            setInstallType(config.installType);
            setTitle(config.title);
            setHit(config.hit);
            setClickText(config.clickText);
            setPackageName(config.packageName);
            setDependPkg(config.dependPkg);
            // Resetting both paths hides a type 1 pendant until the icon is fetched again and a
            // new install is recorded.
            setInstallPath("");
            setIconPath("");
        }
    }
}
