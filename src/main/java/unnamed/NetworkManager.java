/*
 * Sends one HTTP or HTTPS request per sendRequest call and returns the response body as text.
 * Before each request, updateProxy chooses between a direct connection and the system HTTP proxy.
 * An optional set of certificates supplies the socket factory for HTTPS URLs. Building an instance
 * also installs a process-wide default hostname verifier, which applies to every
 * HttpsURLConnection opened afterwards, not only to this class's.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dralerio.helper.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.entity.StringEntity;

/**
 * A helper used to send Http requests.
 *
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";
    private final Context context;
    private Proxy proxy = null;

    public NetworkManager(Context context) {
        // Keeps only the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
        configureHostnameVerifier();
    }

    private void updateProxy() {
        // Cleared on every call, so a proxy chosen on an earlier mobile connection is not reused
        // on Wi-Fi or when offline.
        proxy = null;
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // On mobile networks use the system proxy if one is set
                String proxyHost = android.net.Proxy.getDefaultHost();
                int proxyPort = android.net.Proxy.getDefaultPort();
                // Without a proxy host nothing is set and the connection goes direct.
                if (proxyHost != null) {
                    InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                }
            }
        }
    }

    /**
     * Each call wraps whatever default verifier is current, including one installed by an earlier
     * instance, so creating several managers nests the checks.
     */
    private void configureHostnameVerifier() {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A null or empty hostname is rejected outright; any other must pass the verifier
                // that was the default when this instance was built.
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                return defaultVerifier != null && defaultVerifier.verify(hostname, session);
            }
        };
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    /**
     * Sends a request to the given url.
     *
     * @param requestUrl The request body, sent only when not empty.
     * @param postUrl    the target url.
     * @return The response body, or null on an I/O error.
     */
    public String sendRequest(String requestUrl, String postUrl, byte[][] certificates, HashMap<String, String> headers) {

        Log.d("PayUtils", "request: " + postUrl);

        HttpURLConnection urlConnection = null;

        // Runs before each request, so the proxy choice follows the network that is active at the
        // time.
        updateProxy();
        try {
            StringEntity params = null;
            // A null or empty body means no output is enabled; with output enabled, the connection
            // sends a POST.
            if (requestUrl != null && requestUrl.length() > 0) {
                params = new StringEntity(requestUrl, "utf-8");
            }

            URL url;
            if (proxy != null) {
                url = new URL(postUrl);
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                url = new URL(postUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            if (certificates != null && postUrl.startsWith("https://")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                if (httpsURLConnection != null) {
                    SSLContext sslContext = TlsSocketFactory.createSslContext(certificates);
                    httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoOutput(params != null);
            // A non-null header map replaces the default form content type entirely, so callers
            // that pass headers must set Content-type themselves if they need it.
            if (headers == null) {
                urlConnection.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
            } else {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // The body is written after connect and before getInputStream, which is where the
            // response is awaited.
            urlConnection.connect();

            if (params != null) {
                OutputStream os = urlConnection.getOutputStream();
                params.writeTo(os);
                os.flush();
            }

            InputStream is = urlConnection.getInputStream();

            if (is != null) {
                Log.d(TAG, "stream:" + is.available());
            } else {
                Log.d(TAG, "stream:null");
            }
            return readStream(is);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return null;
        } finally {
            // Disconnecting after readStream has consumed the body releases the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Joins lines without their line breaks, so "a\nb" comes back as "ab". A read error returns
     * null. Decoding uses the platform default charset.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The source stream is closed here on success and on error, so callers don't close it
            // again.
            IoUtils2.closeQuietly(in);
        }
        return total.toString();
    }
}
