/*
 * Maps this install's channel id to a node name, using the cid_node_map object in
 * ad_qconf_config.conf, and caches the result in the default shared preferences together with the
 * config timestamp it came from. updateIfNeeded reparses only when the newer of the file and asset
 * timestamps is past the stored one. getNodeName returns the cached name or a fallback, and
 * AdPolicyRequest sends that name as its product field.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QconfConfig {
    private static volatile QconfConfig instance = null;

    /**
     * The first getInstance runs the staleness check, and any file read, on the calling thread.
     */
    private QconfConfig() {
        updateIfNeeded();
    }

    public static QconfConfig getInstance() {
        if (instance == null) {
            synchronized (QconfConfig.class) {
                if (instance == null) {
                    instance = new QconfConfig();
                }
            }
        }
        return instance;
    }

    public void updateIfNeeded() {
        if (isConfigStale()) {
            applyConfig();
        }
    }

    private static boolean isConfigStale() {
        boolean staled = true;
        SharedPreferences appPref = Pref.getDefaultSharedPreferences();
        if (appPref != null) {
            // 已经存储的qconf配置文件版本号
            long storedTimestamp = appPref.getLong("qconf_stored_config_timestamp", -1);
            // A missing stored value of -1, or missing preferences, always counts as stale.
            // Example: a stored 100 against a current 100 is fresh; against 120 the config is
            // reparsed.
            if (storedTimestamp >= 0 && storedTimestamp >= getConfigTimestamp()) {
                staled = false;
            }
        }
        return staled;
    }

    private static void applyConfig() {
        if (Environment2.debug) {
            Log.d("AdQconfConfig", "handleUpdate");
        }

        Map<String, String> node = parseNodeMap();
        if (node != null) {
            String cid = getChannelId();
            // Nothing is stored when the map can't be read or the channel id is empty, so the
            // config stays stale and is parsed again on the next updateIfNeeded.
            if (!TextUtils.isEmpty(cid)) {
                String nodeString = node.get(cid);
                // A channel without its own entry gets the default node name. That name is still
                // stored with the timestamp, so the lookup is not repeated until the config
                // changes.
                if (TextUtils.isEmpty(nodeString)) {
                    nodeString = getDefaultNodeName();
                }
                long timeStamp = getConfigTimestamp();
                SharedPreferences appPref = Pref.getDefaultSharedPreferences();
                if (appPref != null) {
                    appPref.edit().putString("qconf_node_name", nodeString)
                            .putLong("qconf_stored_config_timestamp", timeStamp)
                            .apply();
                }
            }
        }
    }

    private static String getChannelId() {
        try {
            return String.valueOf(Environment2.getPlatformId(DockerApplication.getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static long getConfigTimestamp() {
        long timeStamp1 = ConfigStreams.getFileTimestamp(DockerApplication.getAppContext(), "ad_qconf_config.conf");
        long timeStamp2 = ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(), "ad_qconf_config.conf");
        return Math.max(timeStamp1, timeStamp2);
    }

    public String getNodeName() {
        SharedPreferences appPref = Pref.getDefaultSharedPreferences();
        String nodeName;
        if (appPref != null) {
            nodeName = appPref.getString("qconf_node_name", null);
            if (!TextUtils.isEmpty(nodeName)) {
                return nodeName;
            }
        }
        return getDefaultNodeName();
    }

    /**
     * An even build number selects "lanrovex" and an odd one "avatar"; a parse failure also gives
     * "lanrovex".
     */
    private static String getDefaultNodeName() {
        String nodeName;
        try {
            int version = Integer.valueOf("1010");
            if (Environment2.debug) {
                Log.d("AdQconfConfig", "buildNumber = " + version);
            }
            if (version % 2 == 0) {
                nodeName = "lanrovex";
            } else {
                nodeName = "avatar";
            }
        } catch (Exception e) {
            e.printStackTrace();
            nodeName = "lanrovex";
        }
        return nodeName;
    }

    /**
     * Returns null when the config is unreadable or lacks a cid_node_map object. An object with no
     * usable entries gives an empty map, which sends every channel to the default name.
     */
    private static Map<String, String> parseNodeMap() {
        JSONObject nodeMapJ = readConfigJson();
        if (nodeMapJ != null) {
            Map<String, String> nodeMap = new HashMap<String, String>();
            try {
                JSONObject cidNodeJ = nodeMapJ.optJSONObject("cid_node_map");
                if (cidNodeJ != null) {
                    String key;
                    for (Iterator<String> iter = cidNodeJ.keys(); iter != null && iter.hasNext(); ) {
                        key = iter.next();
                        // Entries with an empty key or an empty value are skipped, so those
                        // channels fall back to the default name.
                        if (!TextUtils.isEmpty(key)) {
                            String mapNodeName = cidNodeJ.optString(key);
                            if (!TextUtils.isEmpty(mapNodeName)) {
                                nodeMap.put(key, mapNodeName);
                            }
                        }
                    }
                    return nodeMap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any error, including invalid JSON, is logged in debug builds and yields null.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static JSONObject readConfigJson() {
        JSONObject jsonConfig = null;
        InputStream jsonInS = null;
        try {
            jsonInS = ConfigStreams.openStream(DockerApplication.getAppContext(), "ad_qconf_config.conf");
            String jsonText = IoUtils4.readText(jsonInS);
            if (TextUtils.isEmpty(jsonText)) {
                return null;
            }
            jsonConfig = new JSONObject(jsonText);
        } catch (Throwable e) {
            if (Environment2.debug) {
                Log.e("AdQconfConfig", e.getMessage(), e);
            }
        } finally {
            IoUtils4.closeQuietly(jsonInS);
        }

        return jsonConfig;
    }
}
