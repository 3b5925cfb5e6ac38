package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The wire format of the sign-in RPCs: every call is a form POST to /intf.php on the configured
 * host, naming its RPC in "method", the product in "from", and signed with "sig" (MD5 of the
 * sorted name=value pairs followed by the app key). Replies are plain JSON.
 * The system property "accounts.server" (e.g. http://127.0.0.1:8080), when set, replaces the
 * scheme and host, so a run or test can point every call at a local server.
 */
public class ParamsHelper {

    private final AppConfig2 mConfig;

    public ParamsHelper(AppConfig2 config) {
        mConfig = config;
    }

    public URI build() throws URISyntaxException {
        String server = System.getProperty("accounts.server");
        if (!TextUtils.isEmpty(server)) {
            return new URI(server + "/intf.php");
        }
        return new URI("https", mConfig.getHost(), "/intf.php", null);
    }

    public void prepareParams(Context context, String method, List<NameValuePair> params) {
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("from", mConfig.getProductId()));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("quc_lang", AppConfig2.language));
    }

    public List<NameValuePair> encryptParams(List<NameValuePair> params) {
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        sb.append(mConfig.getAppKey());
        List<NameValuePair> result = new ArrayList<NameValuePair>(params);
        result.add(new BasicNameValuePair("sig", PasswordEncoder.md5(sb.toString())));
        return result;
    }

    public String decrypt(Context context, String result) {
        return result;
    }
}
