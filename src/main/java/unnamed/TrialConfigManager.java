/*
 * Keeps one lazily created copy of the trial promotion parsed from the "trial_config.conf" JSON
 * that ConfigStreams opens. The constructor loads it once. refreshConfig reloads only when
 * ConfigStreams reports a file timestamp newer than the one saved at the last load. loadConfig
 * records that timestamp in shared preferences each time it reads a JSON object. getPromotion
 * returns whatever the last load produced, which may be null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialConfigManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile TrialConfigManager instance;

    /**
     * Preference key holding the computeLastTrialTime value from the last load that read a JSON
     * object.
     */
    private static String lastTrialTimeKey = "LAST_TRIAL_TIME";

    /**
     * Fields are final except the start and end times, which TrialPromotionPrefs compares with
     * seconds since the epoch.
     */
    public static final class TrialPromotion {
        public final boolean enabled;
        public final int type;
        public final String title;
        public final String content;
        public final String buttonText;
        public long startTime;
        public long endTime;
        public final int maxCount;
        public final String packageName;
        public final int trialDays;

        @Override
        public String toString() {
            return "TrialPromotion{" +
                    "enabled=" + enabled +
                    ", type=" + type +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", btn='" + buttonText + '\'' +
                    ", start_time=" + startTime +
                    ", end_time=" + endTime +
                    ", pkg='" + packageName + '\'' +
                    ", stime=" + maxCount +
                    ", trialday=" + trialDays +
                    '}';
        }

        /**
         * enabled is required in every case. When enabled is false, type becomes -1, title,
         * content and pkg become null, and both times become 0. btn, stime and trialday are read
         * either way, so a missing one throws JSONException. Only parse calls this, and it never
         * passes null.
         */
        private TrialPromotion(JSONObject jo) throws JSONException {
            this.enabled = jo != null ? jo.getBoolean("enabled") : false;
            this.type = enabled ? jo.optInt("type", 0) : -1;
            this.title = enabled ? jo.getString("title") : null;
            this.content = enabled ? jo.getString("content") : null;
            this.buttonText = jo.getString("btn");
            this.startTime = enabled ? jo.getLong("start_time") : 0;
            this.endTime = enabled ? jo.getLong("end_time") : 0;
            this.packageName = enabled ? jo.getString("pkg") : null;
            this.maxCount = jo.getInt("stime");
            this.trialDays = jo.getInt("trialday");
        }

        /**
         * Returns null for a null object or for any JSONException, such as a config without
         * "trialday".
         */
        private static TrialPromotion parse(JSONObject jo) {
            TrialPromotion pushNotify = null;
            if (jo != null) {
                try {
                    pushNotify = new TrialPromotion(jo);
                } catch (JSONException jse) {
                    Log.w("TrialConfig", "PushNotify.parse failed!!!");
                }
            }
            return pushNotify;
        }
    }

    private TrialPromotion promotion;

    public TrialPromotion getPromotion() {
        return promotion;
    }

    public static TrialConfigManager getInstance() {
        if (instance == null) {
            synchronized (TrialConfigManager.class) {
                if (instance == null) {
                    instance = new TrialConfigManager();
                }
            }
        }
        return instance;
    }

    private TrialConfigManager() {
        loadConfig();
    }

    /**
     * Skips the reload when no timestamp was ever saved (stored value 0) or when the file's
     * timestamp is not newer. For example, saved 100 with file 120 reloads, but saved 120 with
     * file 120 does not.
     */
    public void refreshConfig() {
        long createTime = ConfigStreams.getFileTimestamp(DockerApplication.getAppContext(), "trial_config.conf");
        long lastTrialTime = DockerApplication.getAppContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).getLong(lastTrialTimeKey, 0);

        if (lastTrialTime > 0 && createTime > lastTrialTime) {
            loadConfig();
        }
    }

    /**
     * Returns null when the text is empty, unreadable or not valid JSON; every Throwable is logged
     * instead of thrown.
     */
    private static JSONObject readConfigJson() {
        JSONObject result = null;
        String name = "trial_config.conf";
        InputStream input = null;
        try {
            input = ConfigStreams.openStream(DockerApplication.getAppContext(), name);
            String text = IoUtils4.readString(input);
            if (!TextUtils.isEmpty(text)) {
                result = new JSONObject(text);
            }
        } catch (Throwable t) {
            Log.e("TrialConfig", t.getMessage(), t);
        } finally {
            IoUtils4.close(input);
        }
        return result;
    }

    private void loadConfig() {
        JSONObject jo = readConfigJson();
        // A failed read keeps the old promotion. A JSON object that fails to parse replaces the
        // promotion with null. The timestamp is saved whether or not parsing succeeds, so
        // refreshConfig will not retry the same file.
        if (jo != null) {
            promotion = TrialPromotion.parse(jo);
            Log.d("TrialConfig", "Trail Promotion: " + promotion);
            saveLastTrialTime();
        }
    }

    private void saveLastTrialTime() {
        SharedPreferences prefs = DockerApplication.getAppContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(lastTrialTimeKey, computeLastTrialTime());
        editor.commit();
    }

    /**
     * Takes the later of the file and asset timestamps that ConfigStreams reports, so a newer
     * value from either source moves the saved value forward.
     */
    public static long computeLastTrialTime() {
        long createTime = ConfigStreams.getFileTimestamp(DockerApplication.getAppContext(), "trial_config.conf");
        long modifiedTime = ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(), "trial_config.conf");
        return Math.max(createTime, modifiedTime);
    }
}
