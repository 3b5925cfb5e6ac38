package com.qihoo360.newssdk.apull.cloudsafe;

import com.qihoo360.newssdk.apull.cloudsafe.utils.AesByteEncryptor;
import com.qihoo360.newssdk.apull.cloudsafe.utils.SafeUtils;
import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.apull.cloudsafe.utils.ZipUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The session-opening protocol that V11Protocol follows: the request carries a fresh AES-128
 * session key, sealed with the protocol key (ProtocolRequest's key pair), together with the
 * gzipped payload; the reply, in V11's layout with sign 0x06, is sealed with the session key and
 * names in its key-id bytes the id under which the server keeps the session. Later queries then go
 * through V11Protocol with that key and id until SessionKey.mExpiry.
 */
public class V6Protocol {
    private static final int PROTOCOL_V6_HEADER_SIZE = 12;
    private static final int SIGN_V6 = 0x06;
    private static final int GZIP_COMPRESS = 0x02;
    private static final int AES_128_ECB_TYPE = 3;
    private static final long SESSION_LIFETIME = 30 * 60 * 1000L;

    public static class SessionKey {
        public byte[] mSessionSymmetricKey;
        public byte[] mKid;
        public long mExpiry;
    }

    private final NetworkRequest mNetworkRequest;
    private final byte[][] mKey;
    private final byte mMethod;
    private int mErrorNum = 0;

    V6Protocol(NetworkRequest networkRequest, byte[][] key, byte method) {
        mNetworkRequest = networkRequest;
        mKey = key;
        mMethod = method;
    }

    int getErrorNum() {
        return mErrorNum;
    }

    /** The AES key that seals a new session key: the first 16 bytes of SHA-256 over the key pair. */
    static byte[] sealKey(byte[][] key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] part : key) {
            md.update(part);
        }
        byte[] d = md.digest();
        byte[] k = new byte[16];
        System.arraycopy(d, 0, k, 0, 16);
        return k;
    }

    /** Opens a session, fills sessionKey and returns the reply payload, or null. */
    byte[] query(byte[] data, SessionKey sessionKey) {
        try {
            byte[] symmetricKey = new byte[16];
            new SecureRandom().nextBytes(symmetricKey);

            byte[] zipped = ZipUtil.gZip(data);
            byte[] plain = new byte[16 + zipped.length];
            System.arraycopy(symmetricKey, 0, plain, 0, 16);
            System.arraycopy(zipped, 0, plain, 16, zipped.length);
            byte[] sealed = AesByteEncryptor.encryptDataWithSpecKey(sealKey(mKey), plain);
            if (sealed == null) {
                return null;
            }

            byte[] packet = new byte[PROTOCOL_V6_HEADER_SIZE + sealed.length];
            packet[0] = PROTOCOL_V6_HEADER_SIZE;
            packet[1] = SIGN_V6;
            packet[2] = GZIP_COMPRESS;
            packet[3] = AES_128_ECB_TYPE;
            byte[] crc = SafeUtils.getByteArrayFromInt(StringUtil.getCRC32(data), true);
            System.arraycopy(crc, 0, packet, 6, 4);
            packet[10] = mMethod;
            System.arraycopy(sealed, 0, packet, PROTOCOL_V6_HEADER_SIZE, sealed.length);

            byte[] reply = mNetworkRequest.request(packet);
            if (reply == null || reply.length < PROTOCOL_V6_HEADER_SIZE) {
                return null;
            }
            mErrorNum = reply[2] >> 4;
            if (reply[0] != PROTOCOL_V6_HEADER_SIZE || reply[1] != SIGN_V6 || reply[2] != GZIP_COMPRESS) {
                return null;
            }
            byte[] body = new byte[reply.length - PROTOCOL_V6_HEADER_SIZE];
            System.arraycopy(reply, PROTOCOL_V6_HEADER_SIZE, body, 0, body.length);
            byte[] decrypted = AesByteEncryptor.decryptDataWithSpecKey(symmetricKey, body);
            if (decrypted == null) {
                return null;
            }
            byte[] unzipped = ZipUtil.unGZip(decrypted);
            byte[] crcReply = new byte[4];
            System.arraycopy(reply, 6, crcReply, 0, 4);
            if (StringUtil.getCRC32(unzipped) != SafeUtils.getIntFromByteArray(crcReply, true)) {
                return null;
            }
            sessionKey.mSessionSymmetricKey = symmetricKey;
            sessionKey.mKid = new byte[]{reply[4], reply[5]};
            sessionKey.mExpiry = System.currentTimeMillis() + SESSION_LIFETIME;
            return unzipped;
        } catch (Exception e) {
            return null;
        }
    }
}
