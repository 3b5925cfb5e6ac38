/*
 * Holds a lazily created singleton of ad-close settings, read from a bundled JSON config only when
 * the instance is built, and decides whether an ad may be shown based on when the user last closed
 * one. readConfigJson opens and parses the stream, loadConfig copies four values over the field
 * defaults, and shouldShowAd compares a stored close timestamp with closeAdDuration. Loading runs
 * only in the private constructor, so later changes to the config are not reread by this instance.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCloseConfig {
    private static final String TAG = AdCloseConfig.class.getSimpleName();
    /**
     * Created under the class lock in getInstance and never replaced afterwards.
     */
    private static volatile AdCloseConfig instance = null;
    /**
     * When false, shouldShowAd returns true without looking at the close timestamp.
     */
    public boolean enabled = false;
    public int adCount = 1;

    /**
     * Held in milliseconds as an int, so it cannot exceed Integer.MAX_VALUE, about 24.8 days.
     */
    public int closeAdDuration = 2 * 60 * 60 * 1000; // 120 minutes
    public int missCloseDuration = 24 * 60 * 60 * 1000; // 1440 minutes

    private AdCloseConfig() {
        loadConfig();
    }

    /**
     * Every call takes the class lock, not just the first, and the constructor reads the config
     * while holding it, so the file is read at most once.
     */
    public static AdCloseConfig getInstance() {
        synchronized (AdCloseConfig.class) {
            if (instance == null) {
                instance = new AdCloseConfig();
            }
            return instance;
        }
    }

    private void loadConfig() {
        JSONObject configObject = readConfigJson();
        if (configObject != null) {
            try {
                // The keys are read in order and each getter throws on a missing or mistyped key,
                // so values read before the failure keep their new values; a config with only
                // "enabled" sets that field and leaves the count and both durations at their
                // defaults.
                enabled = configObject.getBoolean("enabled");
                adCount = configObject.getInt("count");
                closeAdDuration = configObject.getInt("close_ad_duration");
                missCloseDuration = configObject.getInt("miss_close_duration");
            } catch (JSONException e) {
                if (Environment2.debug) {
                    Log.w(TAG, "parse ad info failed!!!");
                }
            }
        }
    }

    /**
     * Returns null for an empty, unreadable or non-object config; every Throwable is swallowed and
     * logged only in debug, so a bad file never stops construction, and finally closes the stream
     * on all paths.
     */
    private static JSONObject readConfigJson() {
        InputStream is = null;

        try {
            is = ConfigStreams.openStream(DockerApplication.getAppContext(), "ad_close_icon_config.json");
            final String resStr = IoUtils4.readStreamToString(is);
            if (TextUtils.isEmpty(resStr)) {
                return null;
            }
            return new JSONObject(resStr);
        } catch (Throwable e) {
            if (Environment2.debug) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            IoUtils4.closeQuietly((Closeable) is);
        }
        return null;
    }

    public boolean shouldShowAd() {
        if (this.enabled) {
            // The -1 default means no close was ever recorded, which allows the ad.
            long lastCloseTime = Pref.getDefaultSharedPreferences().getLong("last_close_ad_time", -1L);
            if (Environment2.debug) {
                Log.d(TAG, "ifShowAd close lastcloseTime is " + lastCloseTime + "ret is " + (lastCloseTime < 0 || (lastCloseTime + this.getCloseAdDuration() < System.currentTimeMillis())));
            }
            // The int duration is widened to long before adding. Example: closed at time T with
            // the 7,200,000 ms default, the ad stays hidden until the current time exceeds T +
            // 7,200,000.
            return lastCloseTime < 0 || (lastCloseTime + this.getCloseAdDuration() < System.currentTimeMillis());
        } else {
            return true;
        }
    }

    public int getCloseAdDuration() {
        return closeAdDuration;
    }
}
