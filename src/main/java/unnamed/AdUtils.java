/*
 * Static helpers that parse "hours:minutes" strings into milliseconds, read a stored app start
 * time, switch on the "ad_enable" preference when a plugin's cache directory exists on disk, and
 * decide whether ads are available from the locale and a cloud switch.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.File;

public class AdUtils {
    private static final String TAG = AdUtils.class.getSimpleName();

    // parses "hours:minutes" into milliseconds, -1 if invalid
    public static long parseDuration(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                String[] times = time.split(":");
                // Exactly two parts are required: "1:30" gives 60 × 1 + 30 = 90 minutes, 5,400
                // seconds, 5,400,000 ms, while "90" or "1:30:00" gives -1. Non-numeric parts throw
                // NumberFormatException, which the catch turns into -1.
                if (times.length == 2) {
                    long hours = Long.parseLong(times[0]);
                    long minutes = Long.parseLong(times[1]);
                    long totalMinutes = 60L * hours + minutes;
                    long totalSeconds = 60L * totalMinutes;
                    return 1000L * totalSeconds;
                }
            } catch (Exception e) {
            }
        }
        return -1L;
    }

    public static int getAppStartTime() {
        SharedPreferences sp = Pref.getSharedPreferences("apull_ad_config_preference");
        // Returns 0 when no start time has been stored.
        return sp.getInt("key_app_start_time", 0);
    }

    static void enableAdIfPluginExists() {
        // The flag is only ever set to true here, and once it is true the directory check is
        // skipped.
        if (!Pref.getDefaultSharedPreferences().getBoolean("ad_enable", false)) {
            // The cache directory's parent is the app's private data directory root.
            File sandboxRoot = DockerApplication.getAppContext().getCacheDir().getParentFile();
            File pluginMikuGallery = new File(sandboxRoot, "Plugin/com.qihoo360.mobilesafe.apullsdk/data/com.qihoo360.mobilesafe.apullsdk/cache/data");
            // A plain file at that path does not count; it must be a directory.
            if (pluginMikuGallery.exists() && pluginMikuGallery.isDirectory()) {
                Pref.getDefaultSharedPreferences().edit().putBoolean("ad_enable", true).apply();
            }
        }
    }

    public static boolean isAdAvailable(){
        // A non-Chinese locale returns false without consulting the cloud config.
        if(!SupportUtils.isChineseLocale(DockerApplication.getAppContext())){
            return false;
        }
        return  NoAdCloudConfig.getInstance().isEnabled();
    }
}
