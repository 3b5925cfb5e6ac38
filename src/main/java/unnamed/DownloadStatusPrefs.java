/*
 * Static accessors for one preference file, read through Pref: a download count and two pull
 * timestamps used by ApkDownloadManager.pullIfDue. Getters return 0 when the preferences object is
 * null or the key is absent; setters do nothing when it is null. Writes use commit, which writes
 * synchronously before returning.
 */
package unnamed;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class DownloadStatusPrefs {
    /**
     * pullIfDue runs its 30-minute branch only while this count is above 0.
     */
    public static int getDownloadCount() {
        SharedPreferences sp = Pref.getSharedPreferences("chargescreen_download_status");
        if (sp != null) {
            return sp.getInt("download_count", 0);
        }
        return 0;
    }

    public static void setDownloadCount(int count) {
        SharedPreferences sp = Pref.getSharedPreferences("chargescreen_download_status");
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("download_count", count);
            edit.commit();
        }
    }

    /**
     * A stored 0 means no pull has happened yet, so the first interval check in pullIfDue passes
     * as soon as Wi-Fi is up.
     */
    public static long getLastPullTime() {
        SharedPreferences sp = Pref.getSharedPreferences("chargescreen_download_status");
        if (sp != null) {
            return sp.getLong("last_pull_time", 0);
        }
        return 0;
    }

    public static void setLastPullTime(long pullTimeMs) {
        SharedPreferences sp = Pref.getSharedPreferences("chargescreen_download_status");
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("last_pull_time", pullTimeMs);
            edit.commit();
        }
    }

    /**
     * Timestamp of the 12-hour branch in pullIfDue, tracked separately from last_pull_time.
     */
    public static long getLastNoTaskPullTime() {
        SharedPreferences sp = Pref.getSharedPreferences("chargescreen_download_status");
        if (sp != null) {
            return sp.getLong("last_notask_pull_time", 0);
        }
        return 0;
    }

    public static void setLastNoTaskPullTime(long pullTimeMs) {
        SharedPreferences sp = Pref.getSharedPreferences("chargescreen_download_status");
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("last_notask_pull_time", pullTimeMs);
            edit.commit();
        }
    }
}
