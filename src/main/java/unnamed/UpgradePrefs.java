package unnamed;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * What the last update check found, and how often the user was told about it. Written in the
 * core process by UpdateChecker and read by the home screen, so it lives in the cross-process
 * prefs.
 */
public class UpgradePrefs {
    private static SharedPreferences prefs() {
        return Pref.getSharedPreferences("upgrade_prefs");
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getVersion() {
        return prefs().getString("version", null);
    }

    public static void setVersion(String version) {
        put("version", version);
    }

    public static String getDesc() {
        return prefs().getString("desc", null);
    }

    public static void setDesc(String desc) {
        put("desc", desc);
    }

    public static String getMd5() {
        return prefs().getString("md5", null);
    }

    public static void setMd5(String md5) {
        put("md5", md5);
    }

    public static long getSize() {
        return prefs().getLong("size", 0);
    }

    public static void setSize(long size) {
        put("size", size);
    }

    public static void setPatchMd5(String md5) {
        put("patch_md5", md5);
    }

    public static void setPatchSize(long size) {
        put("patch_size", size);
    }

    public static void setForce(int force) {
        put("force", force);
    }

    public static void setForceFullDownload(boolean full) {
        put("force_full_download", full);
    }

    public static String getSourcePath() {
        return prefs().getString("source_path", null);
    }

    public static void setSourcePath(String path) {
        put("source_path", path);
    }

    /** Where the version found is fetched from. */
    public static String getUrl() {
        return prefs().getString("url", null);
    }

    public static void setUrl(String url) {
        put("url", url);
    }

    /** Time of the last check that found an update (setTimeStamp). */
    public static long getLastUpdateTimestamp() {
        return prefs().getLong("timestamp", 0);
    }

    public static void setTimeStamp(long time) {
        put("timestamp", time);
    }

    public static boolean isPromote() {
        return prefs().getBoolean("promote", false);
    }

    public static void setPromote(boolean promote) {
        put("promote", promote);
    }

    public static int getPromoteTimes() {
        return prefs().getInt("promote_times", 0);
    }

    public static void setPromoteTimes(int times) {
        put("promote_times", times);
    }

    public static void setPromoteCheck(boolean check) {
        put("promote_check", check);
    }

    public static long getPromoteInNotificationLastTime() {
        return prefs().getLong("promote_notification_time", 0);
    }

    public static void setPromoteInNotificationLastTime(long time) {
        put("promote_notification_time", time);
    }

    public static int getUpdateStatus() {
        return prefs().getInt("update_status", 0);
    }

    public static int getFilesUpdateStatus() {
        return prefs().getInt("files_update_status", 0);
    }

    public static void setFilesUpdateStatus(int status) {
        put("files_update_status", status);
    }
}
