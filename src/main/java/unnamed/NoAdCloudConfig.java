/*
 * Reads a single "enabled" switch from the "no_ad_cloud_config.json" stream once, when the lazily
 * created singleton is built, and exposes it through isEnabled. The switch defaults to true. A
 * missing, empty or unparsable config, or one without a boolean "enabled", leaves it on.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAdCloudConfig {
    private static final String TAG = NoAdCloudConfig.class.getSimpleName();

    private static volatile NoAdCloudConfig instance;

    private boolean enabled;
    private long configTime = -1;

    private NoAdCloudConfig() {
        enabled = true;
        configTime = getConfigTime();

        loadConfig();
    }

    public static NoAdCloudConfig getInstance() {
        if (instance == null) {
            synchronized (NoAdCloudConfig.class) {
                if (instance == null) {
                    instance = new NoAdCloudConfig();
                }
            }
        }
        return instance;
    }

    private void loadConfig() {
        JSONObject json = readConfigJson();
        if (json != null) {
            try {
                // getBoolean throws when the key is absent or not boolean, and the catch keeps the
                // default true.
                enabled = json.getBoolean("enabled");
            } catch (JSONException e) {
                if (Environment2.debug) Log.w(TAG, "parse no ad info failed!!!");
            }
        }
    }

    private static JSONObject readConfigJson() {
        InputStream is = null;
        try {
            is = ConfigStreams.openStream(DockerApplication.getAppContext(), "no_ad_cloud_config.json");
            String data = IoUtils4.readStreamText(is);
            // Empty text returns null, just like a read or parse failure, so loadConfig keeps the
            // default.
            if (!TextUtils.isEmpty(data)) {
                return new JSONObject(data);
            }
        } catch (Throwable e) {
            if (Environment2.debug) Log.e(TAG, e.getMessage(), e);
        } finally {
            IoUtils4.closeSilently((Closeable) is);
        }
        return null;
    }

    private long getConfigTime() {
        // Takes the newer of the stored file's timestamp and the bundled asset's timestamp.
        return Math.max(ConfigStreams.getFileTimestamp(DockerApplication.getAppContext(),
                "no_ad_cloud_config.json"),
                ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(),
                        "no_ad_cloud_config.json"));
    }

    public boolean isEnabled() {
        return enabled;
    }

}
