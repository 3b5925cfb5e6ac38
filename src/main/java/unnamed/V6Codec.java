/*
 * Performs the full exchange that sets up a session: encrypts the payload with a process-wide
 * random 16-byte sessionKey, wraps that key with one of two given keys and sends both through
 * DnsTransport. decode checks the 16-byte reply header, decrypts with the same sessionKey and
 * verifies the checksum. It then splits the plaintext: the leading size bytes become the
 * SessionEntry data, reply bytes 12 and 13 its tag and bytes 14 and 15 a lifetime in minutes; the
 * rest is the answer. DnsResolver caches that entry for later PacketCodec exchanges.
 */
package unnamed;

import android.text.format.Time;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class V6Codec {
  /**
   * Created by the first encode and reused by every instance afterwards; decode needs the same key
   * that encrypted the query.
   */
  private static byte[] sessionKey = null;
  private static final byte[] EMPTY_KEY = new byte[]{};
  private final static byte[] EMPTY_SALT = new byte[]{};
  private DnsTransport transport = null;
	
  private byte version;
  private byte[][] keys;

  V6Codec(DnsTransport trans, byte[][] pKeys, byte ipVersion) {
    transport = trans;
    keys = pKeys;
    version = ipVersion;
  }

  byte[] exchange(byte[] payload, SessionEntry entry) {
    byte[] result = null;
    byte data[] = encode(payload);
    if (data != null) {
      byte[] resp = transport.query(data);
      if (resp != null) {
        result = decode(resp, entry);
      }
    }
    return result;
  }

  private byte[] encode(byte[] payload) {
    byte[] encodedQuery = null;

    if (sessionKey == null) {
      sessionKey = generateSessionKey();
    }

    try {
      Time now = new Time();
      now.setToNow();
      // Even seconds give k 1 and use keys[0], odd seconds give k 2 and keys[1]; keys needs at
      // least two elements, or the exception makes encode return null.
      int k = (now.second % 2) + 1;
      byte[] hkey = CodecUtil.wrapKey(keys[k - 1], EMPTY_SALT, sessionKey);
      byte[] paddedQuery = PaddingUtil.pad(payload);

      byte[] encryptedQuery = CipherUtil.encrypt(sessionKey, paddedQuery);
      int skSize = hkey.length;
			
      if (hkey != null && encryptedQuery != null) {
        // Layout: bytes 0 to 3 markers, 4 the key index, 5 the wrapped-key length in 8-byte units,
        // 6 to 9 the plaintext checksum, 10 and 11 zero, 12 the version, 13 zero, then the wrapped
        // key and ciphertext; a 24-byte hkey and 32 bytes of ciphertext give 70 bytes with byte 5
        // equal to 3.
        encodedQuery = new byte[14 + skSize + encryptedQuery.length];
        encodedQuery[0] = 0x0e;
        encodedQuery[1] = 0x6;
        encodedQuery[2] = 0x34;
        encodedQuery[3] = 0x32;
				
        if (k == 1) {
          encodedQuery[4] = 1;
        } else {
          encodedQuery[4] = 2;
        }
				
        // Integer division rounds down, so a 20-byte hkey is recorded as 2.
        int h = hkey.length / 8;
        encodedQuery[5] = (byte)h;
        byte[] head = CodecUtil.intToBytes(ChecksumUtil.compute(payload), true);
        for (int i = 0; i < head.length; i++) {
          encodedQuery[6 + i] = head[i];
        }
        encodedQuery[10] = 0;
        encodedQuery[11] = 0;
        encodedQuery[12] = version;
        encodedQuery[13] = 0;
        for (int i = 0; i < skSize; i++) {
          encodedQuery[i + 14] = hkey[i];
        }
        for (int i = 0; i < encryptedQuery.length; i++) {
          encodedQuery[i + 14 + skSize] = encryptedQuery[i];
        }
      }
    } catch (Exception e) {
      encodedQuery = null;
    }
    return encodedQuery;
  }

  static class SessionEntry {
    public byte[] data;
    public byte[] tag;
    public long expiryTime = 0;
  }

  /**
   * Accepts only replies of at least 16 bytes with header length 0x10, codec type 6 and error byte
   * 0; a non-zero error is logged first.
   */
  private byte[] decode(byte[] data, SessionEntry entry) {
    byte[] result = null;
    if (data == null || data.length < 16) {
      return result;
    }
    try {
      int headLen = data[0];
      int codecType = data[1];
      int version, error, size;
      error = data[2];
      version = data[3];
      // Read as a signed byte, so a value above 127 turns negative and the later array allocation
      // throws, rejecting the reply.
      size = data[11];
	 	
      if (error != 0) {
        Log.d("V6Protocol", "V6Protocol error:" + String.valueOf(error));
      }
      if (headLen != 0x10 || codecType != 0x06 || error != 0) {
        return result;
      }
      byte[] body = new byte[data.length - headLen];
      for (int i = headLen; i < data.length; i++) {
        body[i - headLen] = data[i];
      }
      result = CipherUtil.decrypt(sessionKey, body);
      result = PaddingUtil.unpad(result);
      // Reply bytes 4 to 7 hold the checksum of the whole unpadded plaintext, session data
      // included.
      byte[] cs = new byte[4];
      for (int i = 0; i < 4; i++) {
        cs[i] = data[i + 4];
      }
      int expectedChecksum = CodecUtil.bytesToInt(cs, true);
      int actualChecksum = ChecksumUtil.compute(result);
			
      if (expectedChecksum == actualChecksum) {
        // With size 16 and 60 bytes of plaintext, 16 bytes become entry.data and the remaining 44
        // are the answer; a size larger than the plaintext throws and yields null.
        entry.data = new byte[size];
        for (int i = 0; i < size; i++) {
          entry.data[i] = result[i];
        }
				
        byte[] respData = new byte[result.length - size];
        for (int i = 0; i < respData.length; i++) {
          respData[i] = result[i + size];
        }
        result = respData;
        byte[] tag = new byte[2];
        tag[0] = data[12];
        tag[1] = data[13];
        entry.tag = tag;
        byte[] expiry = new byte[2];
        expiry[0] = data[14];
        expiry[1] = data[15];
        int expiryMin = CodecUtil.bytesToInt(expiry, true);
        // A lifetime of 60 minutes gives an expiry 3,600,000 ms from now.
        entry.expiryTime = System.currentTimeMillis() + expiryMin * 60L * 1000L;
      } else {
        result = null;
      }
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  /**
   * Both branches fill 16 bytes from a SecureRandom.
   */
  private static byte[] generateSessionKey() {
    byte[] result = null;
    try {
      SecureRandom rng = SecureRandom.getInstance("");
      result = new byte[16];
      rng.nextBytes(result);
    } catch (NoSuchAlgorithmException e) {
      SecureRandom rng = new SecureRandom();
      result = new byte[16];
      rng.nextBytes(result);
    }
    return result;
  }
}
