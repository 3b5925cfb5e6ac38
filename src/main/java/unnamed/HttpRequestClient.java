/*
 * Sends a request payload to a CloudClient, preferring a cached session over a full handshake.
 * doRequest looks for an unexpired CacheEntry in a static map shared by all instances. Without
 * one, PacketSender performs the handshake and fills a fresh entry, which is stored only when the
 * decoded payload is non-null. With an entry, SessionRequest sends under the cached session key
 * and id, and a failed reply with response version 2 triggers a new handshake. All map access is
 * synchronized on the map itself.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.chargescreensdk.protocol.cloudsafe.RequestResult;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestClient {
    private static Map<String, PacketSender.CacheEntry> cache = new HashMap<String, PacketSender.CacheEntry>();
    private static final byte[][] emptyKeys = new byte[][]{};
    private final ResponseHandler handler = new ResponseHandler(Looper.getMainLooper());
    private byte[][] keys = emptyKeys;
    private int version = 0xa;
    private CloudClient client = null;
    static class PendingResponse {
        ResultCallback callback;
        byte[] data;
        RequestResult result;

        PendingResponse() {
        }
    }
    public interface ResultCallback {
        void onResult(byte[] data, RequestResult result);
    }
    class ResponseHandler extends Handler {
        ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 carries a PendingResponse in obj, and its callback runs on the main looper's
            // thread; any other code goes to the default Handler behaviour.
            switch(msg.what) {
                case 1:
                    PendingResponse response = (PendingResponse)msg.obj;
                    response.callback.onResult(response.data, response.result);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    /**
     * The String version goes to CloudClient; the int field version keeps 0xa and is sent as a
     * byte in every packet.
     */
    public HttpRequestClient(String url, String version, boolean addressingMode) {
        client = new CloudClient(url, version, addressingMode);
    }
    public RequestResult request(byte[] data) {
        return doRequest(data);
    }
    private PacketSender.CacheEntry getCachedEntry() {
        PacketSender.CacheEntry ret = null;
        synchronized (cache) {
            long current = System.currentTimeMillis();
            ret = cache.get(cacheKey());
            // An expired or keyless entry is treated as absent, but it stays in the map until a
            // later put replaces it.
            if(ret != null && (current >= ret.expiryTime || ret.sessionKey == null)) {
                ret = null;
            }
        }
        return ret;
    }

    private void putCachedEntry(PacketSender.CacheEntry entry) {
        synchronized (cache) {
            cache.put(cacheKey(), entry);
        }
    }
    private String cacheKey() {
        // Both key arrays are decoded to strings with the default charset, so clients holding the
        // same two keys share one session; keys must have at least two elements.
        return new String(keys[0]) + new String(keys[1]);
    }
    private RequestResult doRequest(byte[] data) {
        RequestResult requestResult = new RequestResult();
        // Null or empty data skips the network and returns an empty RequestResult; a send that
        // fails can return null instead.
        if(data != null && data.length != 0) {
            PacketSender.CacheEntry readEntry = getCachedEntry();
            if(readEntry == null) {
                PacketSender.CacheEntry writeEntry = new PacketSender.CacheEntry();
                requestResult = new PacketSender(client, keys, (byte)version).send(data, writeEntry);
                if(requestResult != null && requestResult.payload != null) {
                    putCachedEntry(writeEntry);
                }
            } else {
                byte[] sessionKey = readEntry.sessionKey;
                byte[] sessionId = readEntry.sessionId;
                SessionRequest sessionRequest = new SessionRequest(client, sessionKey, sessionId, (byte)version);
                requestResult = sessionRequest.send(data);
                // the cached session was rejected: fall back to a full handshake
                if((requestResult == null || requestResult.payload == null) && sessionRequest.getResponseVersion() == 2) {
                    PacketSender.CacheEntry writeEntry = new PacketSender.CacheEntry();
                    requestResult = new PacketSender(client, keys, (byte)version).send(data, writeEntry);
                    if(requestResult != null && requestResult.payload != null) {
                        putCachedEntry(writeEntry);
                    }
                }
            }
        }
        return requestResult;
    }
}
