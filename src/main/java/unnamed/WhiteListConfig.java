/*
 * Lazily created singleton that reads white_list.conf through ConfigStreams once and keeps the
 * package names from its apps array.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteListConfig {

    private static final String TAG = SurveyConfig.class.getSimpleName();
    private ArrayList<String> apps = new ArrayList<String>();
    private static WhiteListConfig sInstance;

    private WhiteListConfig() {
        loadApps();
    }

    /**
     * The lock ensures only one instance is built. The config is read only in that constructor, so
     * a later file update does not change this instance.
     */
    public static WhiteListConfig getInstance() {
        synchronized (WhiteListConfig.class) {
            if (sInstance == null) {
                sInstance = new WhiteListConfig();
            }
        }
        return sInstance;
    }

    private void loadApps() {
        JSONObject json = readConfigJson();
        if (json != null) {
            // A missing or non-array apps entry leaves the list empty; duplicate names are all
            // kept.
            JSONArray appsJson = json.optJSONArray("apps");
            if (appsJson != null) {
                for (int i = 0; i < appsJson.length(); i++) {
                    String pkg = appsJson.optString(i);
                    apps.add(pkg);
                }
            }
        }
    }

    private static JSONObject readConfigJson() {
        JSONObject json = null;
        InputStream input = null;
        try {
            input = ConfigStreams.openStream(DockerApplication.getAppContext(), "white_list" + ".conf");
            String content = IoUtils4.readAll(input);
            if (!TextUtils.isEmpty(content)) {
                json = new JSONObject(content);
            }
        } catch (Throwable e) {
            if (Environment2.debug) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            IoUtils4.closeQuietly(input);
        }
        return json;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in every later getApps call.
     */
    public ArrayList<String> getApps() {
        return apps;
    }
}
