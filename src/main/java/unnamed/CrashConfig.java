/*
 * Reads crash_config.ini through ConfigStreams as one JSON object at construction and serves its
 * string values by key.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

public class CrashConfig {

    private final Context mContext;
    private JSONObject mConfig = null;
    public CrashConfig(Context context) {
        mContext = context;
        InputStream input = null;
        try {
            input = ConfigStreams.openStream(mContext, "crash_config.ini");
            // Any read or parse failure leaves mConfig null, and after that every lookup returns
            // an empty string.
            mConfig = new JSONObject(readStream(input));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils4.closeQuietly(input);
        }
    }

    private String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try  {
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                sb.append(new String(buf, 0, len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns an empty string when the key is absent, the config failed to load or getString
     * throws.
     */
    public String getString(String key) {
        try {
            if (mConfig != null && mConfig.has(key)) {
                return mConfig.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
