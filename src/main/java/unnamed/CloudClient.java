package unnamed;

import android.net.http.AndroidHttpClient;

import com.qihoo360.chargescreensdk.protocol.cloudsafe.RequestResult;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts one encoded V6 packet to the cloud server and hands back its answer: the HTTP status as
 * resultCode and, on 200, the body as payload.
 */
public class CloudClient {
    private final String url;
    private final String version;

    public CloudClient(String url, String version, boolean addressingMode) {
        this.url = url;
        this.version = version;
    }

    public RequestResult send(byte[] packet) {
        RequestResult result = new RequestResult();
        AndroidHttpClient client = AndroidHttpClient.newInstance(version == null ? "" : version);
        try {
            HttpPost request = new HttpPost(url);
            request.setEntity(new ByteArrayEntity(packet));
            HttpResponse response = client.execute(request);
            result.resultCode = response.getStatusLine().getStatusCode();
            if (result.resultCode == 200) {
                result.payload = EntityUtils.toByteArray(response.getEntity());
            }
        } catch (Exception e) {
            result.resultCode = -1;
        } finally {
            client.close();
        }
        return result;
    }
}
