/*
 * Wraps a payload in a 12-byte header plus a body encrypted with a session key, sends it through
 * DnsTransport and unwraps the reply. exchange runs encode, transport.query and decode in that
 * order, giving null if any step fails. decode also records the reply's version nibble, which
 * getResponseVersion exposes so DnsResolver can decide to start a fresh session.
 */
package unnamed;

public class PacketCodec {
	
  private byte[] key;
  private byte[] clientTag;
  private byte flags;
  private int responseVersion = 0;
  DnsTransport transport = null;

  PacketCodec(DnsTransport trans, byte[] pkey, byte[] cTag, byte ipFlags) {
    transport = trans;
    key = pkey;
    clientTag = cTag;
    flags = ipFlags;
  }

  byte[] exchange(byte[] payload) {
    byte[] result = null;
    byte[] data = encode(payload);
    if (data != null) {
      byte[] resp = transport.query(data);
      if (resp != null) {
        result = decode(resp);
      }
    }
    return result;
  }
  
  int getResponseVersion() {
    return responseVersion;
  }

  /**
   * Layout: bytes 0 to 3 fixed markers, 4 and 5 the client tag, 6 to 9 the plaintext checksum, 10
   * the flags, 11 zero, then ciphertext; 20 bytes of ciphertext give a 32-byte packet. A clientTag
   * under 2 bytes throws and yields null.
   */
  private byte[] encode(byte[] payload) {
    byte[] encodedQuery = null;
    byte head[] = null;
    try {
      byte[] paddedQuery = PaddingUtil.pad(payload);
      byte[] encryptedQuery = CipherUtil.encrypt(key, paddedQuery);
      if (encryptedQuery != null) {
        encodedQuery = new byte[12 + encryptedQuery.length];
        encodedQuery[0] = 0x0c;
        encodedQuery[1] = 0x0b;
        encodedQuery[2] = 0x02;
        encodedQuery[3] = 3;
        encodedQuery[4] = clientTag[0];
        encodedQuery[5] = clientTag[1];
        // Checksum covers the unpadded payload, matching decode, which checks it after unpadding.
        head = CodecUtil.intToBytes(ChecksumUtil.compute(payload), true);
        for (int i = 0; i < head.length; i++) {
          encodedQuery[6 + i] = head[i];
        }
        encodedQuery[10] = flags;
        encodedQuery[11] = (byte)0;
        for (int i = 0; i < encryptedQuery.length; i++) {
          encodedQuery[i + 12] = encryptedQuery[i];
        }
      }
    } catch (Exception e) {
      encodedQuery = null;
    }
    return encodedQuery;
  }

  private byte[] decode(byte[] data) {
    byte[] result = null;
    if (data == null || data.length < 12) {
      return result;
    }
    try {
      byte headLen = data[0];
      byte codecType = data[1];
      byte version = data[2];
      byte headPaddingLen = data[3];
      // Set before the header checks so a rejected reply still reports its version; a version byte
      // of 0x20 gives 2, fails the 0x02 test and returns null, which makes DnsResolver retry with
      // V6Codec.
      responseVersion = version >> 4;
      if (headLen != 0x0c || codecType != 0x0b) {
        return result;
      }
      if (version != 0x02) {
        return result;
      }
      // Body starts at offset 12, the header length just confirmed.
      byte[] body = new byte[data.length - headLen];
      for (int i = headLen; i < data.length; i++) {
        body[i - headLen] = data[i];
      }

      byte[] cs = new byte[4];
      for (int i = 0; i < 4; i++) {
        cs[i] = data[6 + i];
      }

      byte[] paddedResp = CipherUtil.decrypt(key, body);
      result = PaddingUtil.unpad(paddedResp);

      int headerCS = ChecksumUtil.compute(result);
      int payloadCS = CodecUtil.bytesToInt(cs, true);
      // A mismatch discards the decrypted answer.
      if (payloadCS != headerCS) {
        result = null;
      }
    } catch (Exception e) {
      result = null;
    }
    return result;
  }
}
