package unnamed;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain HTTP GETs for the ad handlers, over the clients HttpUtils builds.
 */
public class HttpClientFactory {

    public static HttpClient createClient(HttpHost proxy) {
        return HttpUtils.createClient(proxy, 30 * 1000, 30 * 1000);
    }

    /**
     * GETs url into out, from byte rangeStart on (a Range request when above 0), with the given
     * extra headers. Returns the number of bytes written, or -1 when the request fails, the status
     * is not 2xx, the body passes maxBytes, or expectedLength (when above 0) is not met.
     */
    public static int execute(HttpClient client, String url, OutputStream out, long rangeStart,
                              Header[] headers, long maxBytes, long expectedLength) {
        InputStream in = null;
        try {
            HttpGet get = new HttpGet(url);
            if (rangeStart > 0) {
                get.addHeader("Range", "bytes=" + rangeStart + "-");
            }
            if (headers != null) {
                for (Header header : headers) {
                    get.addHeader(header);
                }
            }
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (status < 200 || status >= 300 || entity == null) {
                return -1;
            }
            in = entity.getContent();
            byte[] buf = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                total += n;
                if (total > maxBytes) {
                    return -1;
                }
                out.write(buf, 0, n);
            }
            if (expectedLength > 0 && total != expectedLength) {
                return -1;
            }
            return (int) total;
        } catch (Exception e) {
            return -1;
        } finally {
            IoUtils2.closeQuietly(in);
        }
    }
}
