/*
 * Builds Apache HttpClient instances and sends POST bodies through them, handing back the response
 * body stream only for 2xx replies. getProxyHost supplies the proxy that createClient accepts, and
 * postBytes and postMultipart both set the request entity and then share execute. The user agent
 * string is built once from device build fields and the default locale, then cached.
 */
package unnamed;

import android.content.Context;
import android.net.Proxy;

import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import com.qihoo360.newssdk.net.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {
    private static final Object lock = new Object();
    private static final Locale locale = Locale.getDefault();
    private static String cachedUserAgent = null;

    /**
     * Only the http scheme on port 80 is registered. The thread-safe connection manager lets one
     * client be used from several threads, and both timeouts are in milliseconds.
     */
    public static HttpClient createClient(HttpHost proxyHost, int connectionTimeout, int timeout) {
        String s = getUserAgent();

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(params, s);
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        ConnRouteParams.setDefaultProxy(params, proxyHost);

        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    // HELPERS
    private static InputStream execute(HttpClient client, HttpUriRequest request) {
        InputStream is = null;

        HttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (Exception ex) {
        }

        if (response != null) {
            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null) {
                int statusCode = statusLine.getStatusCode();
                // Only 2xx responses produce a stream. Other statuses return null, and their
                // entity is consumed so the connection goes back to the pool.
                if (statusCode >= 200 && statusCode < 300) {
                    HttpEntity entity = response.getEntity();
                    String contentEncoding = null;

                    // getEntity() can be null, for example on 204; no stream is returned then.
                    if (entity == null) {
                        return null;
                    }
                    Header ceheader = entity.getContentEncoding();
                    if (ceheader != null) {
                        contentEncoding = ceheader.getValue();
                    }

                    try {
                        // The match is exact and case-sensitive, so any other encoding value is
                        // returned undecoded.
                        if ("gzip".equals(contentEncoding)) {
                            is = new GZIPInputStream(entity.getContent());
                        } else {
                            is = entity.getContent();
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        try {
                            entity.consumeContent();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        return is;
    }

    /**
     * Replaces any entity already on the request with these bytes, tagged with mimeType.
     */
    public static InputStream postBytes(HttpClient client, HttpPost request, String mimeType, byte[] bytes) {
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        entity.setContentType(mimeType);
        request.setEntity(entity);
        return execute(client, request);
    }

    public static InputStream postMultipart(HttpClient client, HttpPost request, MultipartEntity entity) {
        request.setEntity(entity);
        return execute(client, request);
    }

    /**
     * Builds model; release; display; language-country. For example, model M1, release 9, display
     * ABC and locale en_US give M1; 9; ABC; en-us. The result is cached, so later changes are not
     * seen, and the locale itself is fixed when the class loads.
     */
    public static synchronized String getUserAgent() {
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }

        Locale l;
        synchronized (lock) {
            l = locale;
        }

        // model; version; build; language-country
        StringBuffer buffer = new StringBuffer();

        String model = android.os.Build.MODEL;
        // An empty model leaves the first field blank, while an empty release becomes 1.0.
        if (model.length() > 0) {
            buffer.append(model);
        }

        buffer.append("; ");

        String version = android.os.Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }

        buffer.append("; ");

        String build = android.os.Build.DISPLAY;
        if (build.length() > 0) {
            // Display strings longer than 48 characters keep their first 48 plus ..., so 60
            // characters become 51.
            if (build.length() > 48) {
                buffer.append(build.substring(0, 48));
                buffer.append("...");
            } else {
                buffer.append(build);
            }
        }

        buffer.append("; ");

        String lang = l.getLanguage();
        if (lang != null) {
            buffer.append(lang.toLowerCase());
            String country = l.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            // default to "en"
            buffer.append("en");
        }

        String rawUAString =  buffer.toString();
        // HTTP headers allow ASCII character only.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rawUAString.length(); ++i) {
            char c = rawUAString.charAt(i);
            // Only printable ASCII, 32 to 126, survives; other characters are dropped, not
            // replaced.
            if (c >= 32 && c <= 126) {
                sb.append(c);
            }
        }

        cachedUserAgent = sb.toString();

        return cachedUserAgent;
    }

    /**
     * Uses the platform's global default proxy and returns null when no host is set.
     */
    public static HttpHost getProxyHost(Context context) {
        String proxy = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (proxy == null || proxy.length() <= 0) {
            return null;
        }
        return new HttpHost(proxy, port);
    }
}
