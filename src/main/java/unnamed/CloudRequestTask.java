/*
 * Runs one protocol request off the calling thread and hands the decoded text to a callback.
 * start() submits requestAndDecode to the shared pool. That method posts the provider's body to
 * its URL, parses the reply as a CloudResponse, and Base64-decodes its payload when the error code
 * is 0. A failure inside the request, parse or decode step gives a null result, and the callback
 * still receives the start and end times.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.chargescreensdk.protocol.cloudsafe.RequestResult;

public class CloudRequestTask extends BackgroundTask {

    public interface ResultCallback {
        public void onResult(Context context, long start, long end, ProtocolRequest2 request, String result);
    }

    private final Context appContext;

    private final ProtocolRequest2 provider;

    private final ResultCallback callback;

    private static final String TAG = CloudRequestTask.class.getSimpleName();

    public CloudRequestTask(Context context, ProtocolRequest2 provider, ResultCallback callback) {
        // Only the application context is kept, so a queued or running request does not hold on to
        // a caller's activity or service.
        this.appContext = context.getApplicationContext();
        this.provider = provider;
        this.callback = callback;
    }

    public void start() {
        // Each call submits a new run and overwrites future with its handle, so future refers only
        // to the latest submission.
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                requestAndDecode();
            }
        });
    }

    private void requestAndDecode() {
        String result = null;
        long start = System.currentTimeMillis();
        String url = provider.getUrl();
        HttpRequestClient client = new HttpRequestClient(url, null, false);
        try {
            RequestResult response = client.request(provider.getBody());
            // A missing response or payload leaves result null, and nothing is parsed.
            if (response != null && response.payload != null) {
                CloudResponse cloudResponse = CloudResponse
                        .parseFrom(response.payload);
                // A non-zero error code or an absent payload also gives null. A reply that lacks
                // field 1 never reaches this point, because build() throws inside parseFrom.
                if (cloudResponse != null && cloudResponse.getErrorCode() == 0
                        && cloudResponse.getPayload() != null) {
                    byte[] encodedBytes = cloudResponse.getPayload()
                            .toByteArray();
                    result = decodeBase64(encodedBytes);
                }
            }
        } catch (Throwable e2) {
            result = null;
        }
        long end = System.currentTimeMillis();
        // The callback runs on the pool thread, not on the thread that called start().
        if (callback != null) {
            callback.onResult(appContext, start, end, provider,
                    result);
        }
    }

    private static String decodeBase64(byte[] src) {
        // The decoded bytes become a String in the platform default charset. Base64.decode throws
        // IllegalArgumentException on malformed input, and the catch in requestAndDecode absorbs
        // it.
        return new String(Base64.decode(src, Base64.NO_WRAP));
    }
}
