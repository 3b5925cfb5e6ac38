/*
 * Resolves a query payload through an encrypted exchange, reusing a cached session when a live one
 * exists. resolve hands off to resolveInternal, which looks for a SessionEntry in a static cache
 * shared by all instances. With no live entry it runs a full V6Codec exchange that fills a new
 * entry, cached on success. With a live entry it runs PacketCodec using the entry's data and tag,
 * and if that fails with response version 2 it falls back to a fresh V6Codec exchange. All traffic
 * goes through the one DnsTransport built in the constructor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import unnamed.V6Codec.SessionEntry;

public class DnsResolver {
	
  /**
   * Guarded by synchronizing on the map itself; arrays compare by identity, so a lookup hits only
   * with the very array object used when storing.
   */
  private static Map<byte[][], SessionEntry> resultCache = new HashMap<byte[][], SessionEntry>();
  private final static byte[][] emptyKeys = new byte[][] {};
  private final ResultHandler mainHandler = new ResultHandler(Looper.getMainLooper());

  /**
   * Nothing in this class reassigns keys, so every instance uses the shared empty array and
   * therefore the same cache slot.
   */
  private byte[][] keys = emptyKeys;
  private int protocolVersion = 10;
  private DnsTransport transport = null;

  public static class Result {
    public byte[] data;
  }

  public DnsResolver(String url, String host, boolean async) {
    transport = new DnsTransport(url, host, async);
  }

  public Result resolve(byte[] req) {
    return resolveInternal(req);
  }

  public interface ResultCallback {
    void onResult(byte[] request, Result result);
  }

  static class PendingRequest {
    byte[] query;
    Result result;
    ResultCallback callback;
  }

  /**
   * Returns null unless the entry is unexpired and has data, which sends the caller into a full
   * exchange; for example an entry with expiryTime 1000 read at time 1000 is dropped, since the
   * test is >=.
   */
  private SessionEntry findCachedEntry() {
    SessionEntry entry = null;
    long now = 0;

    byte[][] localKeys = keys;
    if (localKeys == null) {
      localKeys = emptyKeys;
    }

    synchronized(resultCache) {
      now = System.currentTimeMillis();
      entry = resultCache.get(localKeys);
      if (entry != null) {
        if ((now >= entry.expiryTime) || (entry.data == null)) {
          entry = null;
        }
      }
    }
    return entry;
  }
	
  private void storeCacheEntry(SessionEntry entry) {
    synchronized(resultCache) {
      resultCache.put(keys, entry);
    }
  }

  /**
   * Null or empty payload returns a Result whose data is null, without any network call.
   */
  private Result resolveInternal(byte[] payload) {
    Result result = new Result();
    if (payload == null || payload.length == 0) {
      return result;
    }
    SessionEntry entry = findCachedEntry();
    if (entry == null) {
      entry = new SessionEntry();
      V6Codec codec = new V6Codec(transport, keys, (byte)protocolVersion);
      result.data = codec.exchange(payload, entry);
      // Storing only on success leaves any earlier cached entry in place after a failed exchange.
      if (result.data != null) {
        storeCacheEntry(entry);
      }
    } else {
      byte[] tag = entry.tag;
      byte[] data = entry.data;
      PacketCodec codec = new PacketCodec(transport, data, tag, (byte)protocolVersion);
      result.data = codec.exchange(payload);
      // Read after exchange because decode sets it; it stays 0 when no reply arrived or the reply
      // was under 12 bytes.
      int reqVersion = codec.getResponseVersion();
			
      if (result.data == null) {
        // Only version 2 triggers a fresh exchange; any other failure returns null data and keeps
        // the cached entry.
        if (reqVersion == 2) {
          entry = new SessionEntry();
          V6Codec retryCodec = new V6Codec(transport, keys, (byte)protocolVersion);
          result.data = retryCodec.exchange(payload, entry);
          if (result.data != null) {
            storeCacheEntry(entry);
          }
        }
      }
    }
    return result;
  }

  /**
   * Runs on the main thread; for what 1, msg.obj must be a PendingRequest with a non-null
   * callback, which receives the original query and its result.
   */
  class ResultHandler extends Handler {
    ResultHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        PendingRequest req = (PendingRequest) msg.obj;
        req.callback.onResult(req.query, req.result);
        break;
      default:
        super.handleMessage(msg);
        break;
      }
    }
  }
}
