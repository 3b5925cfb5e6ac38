package unnamed;

import android.content.Context;
import android.text.TextUtils;

/** The HTTP proxy of the active network (a WAP APN sets one): Android publishes it as http.proxyHost/Port. */
public class ApnConfig {
    private final String proxy;
    private final String port;

    public ApnConfig(Context context) {
        proxy = System.getProperty("http.proxyHost");
        String p = System.getProperty("http.proxyPort");
        port = TextUtils.isEmpty(p) ? "80" : p;
    }

    public boolean isWapMode() {
        return !TextUtils.isEmpty(proxy);
    }

    public String getProxy() {
        return proxy;
    }

    public String getPort() {
        return port;
    }
}
