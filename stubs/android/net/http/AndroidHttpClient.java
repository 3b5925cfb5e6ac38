/* Stand-in for android.net.http.AndroidHttpClient of Android's org.apache.http.legacy library,
 * which android-all 15 no longer carries: newInstance, execute and close over Apache HttpClient 4. */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public final class AndroidHttpClient {
    private final DefaultHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        mClient.getConnectionManager().shutdown();
    }
}
