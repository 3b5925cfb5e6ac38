/*
 * Reads survey_config.conf through ConfigStreams as JSON when an instance is created and keeps its
 * English and Hindi URL strings.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyConfig {

    private static final String TAG = SurveyConfig.class.getSimpleName();
    private String enUrl;
    private String hindiUrl;

    private SurveyConfig() {
        loadConfig();
    }

    private void loadConfig() {
        JSONObject json = readConfigJson();
        if (json != null) {
            try {
                // getString throws on a missing key, so with en_url present and hindi_url absent,
                // enUrl is kept and hindiUrl stays null. Both stay null when no JSON was read.
                enUrl = json.getString("en_url");
                hindiUrl = json.getString("hindi_url");
            } catch (JSONException e) {
                if (Environment2.debug) {
                    Log.w(TAG, "parse survey info failed!!!");
                }
            }
        }
    }

    private static JSONObject readConfigJson() {
        JSONObject json = null;
        InputStream input = null;
        try {
            input = ConfigStreams.openStream(DockerApplication.getAppContext(), "survey_config" + ".conf");
            // Empty content or any failure gives null, and the stream is closed either way.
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
}
