/*
 * Loads push notification and promotion settings from a JSON config stream named push_config.dat
 * and keeps them in one process-wide instance. The constructor reads the config once, and
 * refresh() reads it again only when the asset timestamp is newer than the time recorded in shared
 * preferences at the last successful load. Each successful load parses the optional "notify" and
 * "promotion" objects into immutable NotifyInfo and PromotionInfo holders. It then stores the
 * newer of the asset and file timestamps, which TrialManager compares against its own "shown"
 * timestamps.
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

public class PushConfigManager {
    private static final String TAG = PushConfigManager.class.getSimpleName();
    private static volatile PushConfigManager sInstance;

    /**
     * Preference key under which saveLoadTime stores the getLastLoadTime value after each
     * successful parse; refresh reads it back to decide whether to reload.
     */
    private static String LAST_LOAD_TIME_KEY = "LAST_LOAD_TIME";

    /**
     * Dialog content for a promotion. When "enabled" is false, every other field gets a default:
     * type -1, times -1, button labels "OK" and "Cancel", and null texts. A disabled block
     * therefore needs no other keys.
     */
    public static final class PromotionInfo {
        private PromotionInfo(JSONObject json) throws JSONException {
            // A JSON object without an "enabled" key throws JSONException here, and parse turns
            // that into a null result.
            enabled = json != null ? json.getBoolean("enabled") : false;
            // "type" is the only optional key of an enabled block and defaults to 0. Any other
            // missing key throws, so one absent field discards the whole block.
            type = enabled ? json.optInt("type", 0) : -1;
            title = enabled ? json.getString("title") : null;
            content = enabled ? json.getString("content") : null;
            dest = enabled ? json.getString("dest") : null;
            url = enabled ? json.getString("url") : null;
            ok = enabled ? json.getString("ok") : "OK";
            // PushNotifier compares startTime and endTime with System.currentTimeMillis(), so the
            // config must give epoch milliseconds. The -1 default is autoboxed into the Long
            // field.
            startTime = enabled? json.getLong("startTime") : -1;
            endTime = enabled? json.getLong("endTime") : -1;
            cancel = enabled ? json.getString("cancel") : "Cancel";
        }

        /**
         * Returns null both for null input and for any JSONException; only the JSONException is
         * logged.
         */
        private static PromotionInfo parse(JSONObject json) {
            try {
                if (json != null) {
                    return new PromotionInfo(json);
                }
            } catch (JSONException e) {
                Log.w(TAG, "PushNotify.parse failed!!!");
            }
            return null;
        }

        public final boolean enabled;
        public final int type;
        public final String title;
        public final String dest;
        public final String content;
        public final String url;
        public final String ok;
        public final String cancel;
        public final Long startTime;
        public final Long endTime;
    }

    /**
     * Notification content, parsed by the same rules as PromotionInfo but without button labels.
     */
    public static final class NotifyInfo {
        private NotifyInfo(JSONObject json) throws JSONException {
            enabled = json != null ? json.getBoolean("enabled") : false;
            type = enabled ? json.optInt("type", 0) : -1;
            title = enabled ? json.getString("title") : null;
            content = enabled ? json.getString("content") : null;
            dest = enabled ? json.getString("dest") : null;
            url = enabled ? json.getString("url") : null;
            startTime = enabled? json.getLong("startTime") : -1;
            endTime = enabled? json.getLong("endTime") : -1;

        }

        private static NotifyInfo parse(JSONObject json) {
            try {
                if (json != null) {
                    return new NotifyInfo(json);
                }
            } catch (JSONException e) {
                Log.w(TAG, "PushNotify.parse failed!!!");
            }
            return null;
        }

        public final boolean enabled;
        public final int type;
        public final String title;
        public final String dest;
        public final String content;
        public final String url;
        public final Long startTime;
        public final Long endTime;
    }

    /**
     * Both fields stay null until a config containing the matching object is parsed. A later load
     * without "notify" or "promotion" keeps the previous value, while a block that fails to parse
     * sets it to null.
     */
    private NotifyInfo notifyInfo;
    private PromotionInfo promotionInfo;

    public NotifyInfo getNotifyInfo() {
        return notifyInfo;
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }

    /**
     * Double-checked locking. sInstance is volatile, so other threads see the instance only after
     * construction, including its first loadConfig, has finished.
     */
    public static PushConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (PushConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new PushConfigManager();
                }
            }
        }

        return sInstance;
    }

    private PushConfigManager() {
        loadConfig();
    }

    /**
     * Reloads only when a load time was saved before (greater than 0) and the asset is newer.
     * Example: saved 1000 and asset 1500 leads to a reload. Saved 0 never reloads here, whatever
     * the asset timestamp is.
     */
    public void refresh() {
        long assetsUpdateTime = ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(), "push_config.dat");
        SharedPreferences pref = DockerApplication.getAppContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        long lastLoadTime = pref.getLong(LAST_LOAD_TIME_KEY, 0);
        if(lastLoadTime > 0) {
            if(assetsUpdateTime > lastLoadTime) {
                loadConfig();
            }
        }
    }

    /**
     * Returns null when the content is empty or when anything thrown while opening, reading or
     * parsing is caught. The stream is closed in every case.
     */
    private static JSONObject readConfigJson() {
        InputStream is = null;
        try {
            is = ConfigStreams.openStream(DockerApplication.getAppContext(), "push_config.dat");
            String s = IoUtils4.readString(is);
            if(!TextUtils.isEmpty(s)) {
                return new JSONObject(s);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IoUtils4.closeQuietly(is);
        }

        return null;
    }

    /**
     * The load time is saved only when the JSON parsed, so a missing or unparsable config leaves
     * the previously saved timestamp unchanged.
     */
    private void loadConfig() {
        JSONObject json = readConfigJson();
        if (json != null) {
            JSONObject notifyJson = json.optJSONObject("notify");
            if (notifyJson != null) {
                notifyInfo = NotifyInfo.parse(notifyJson);
            }
            Log.d(TAG, "Notice: " + notifyInfo);
            JSONObject promotionJson = json.optJSONObject("promotion");
            if(promotionJson != null) {
                promotionInfo = PromotionInfo.parse(promotionJson);
            }
            Log.d(TAG, "Promotion: " + promotionInfo);
            saveLoadTime();
        }
    }

    /**
     * Uses the same unnamed preferences file that refresh reads; commit writes synchronously.
     */
    private void saveLoadTime() {
        SharedPreferences pref = DockerApplication.getAppContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(LAST_LOAD_TIME_KEY, getLastLoadTime());
        editor.commit();
    }

    /**
     * Returns the newer of the asset and file timestamps of push_config.dat; for example, asset
     * 1000 and file 2000 give 2000. TrialManager stores this value when content is shown and
     * compares against it later, so a newer config makes content showable again.
     */
    public static long getLastLoadTime() {
        long assetsUpdateTime = ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(), "push_config.dat");
        long internalTime = ConfigStreams.getFileTimestamp(DockerApplication.getAppContext(), "push_config.dat");
        return Math.max(assetsUpdateTime, internalTime);
    }
}
