package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Permission and network checks, and the form POST the feedback uses.
 */
public class PermissionUtils {

    /** The network permissions the ads and their downloads need. */
    public static boolean isPermissionGranted(Context context) {
        return granted(context, Manifest.permission.INTERNET) && granted(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Storage, needed to download an app to install. */
    public static boolean isExtraPermissionGranted(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils4.isNetworkAvailable(context);
    }

    /**
     * Posts the params as a form in the given encoding, with the given headers; the caller reads
     * the response (status and entity), or null when the server can't be reached.
     */
    public static HttpResponse post(Context context, String url, Map<String, String> params, String encoding, Map<String, String> headers) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                post.addHeader(h.getKey(), h.getValue());
            }
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                pairs.add(new BasicNameValuePair(p.getKey(), p.getValue()));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, encoding));
        try {
            return client.execute(post);
        } catch (IOException e) {
            // No answer: the caller's makeException(null) reports it as a network failure.
            return null;
        }
    }
}
