package unnamed;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Byte-level helpers of the V6 protocol: the session key wrapped for the server, and integers in
 * packet heads.
 */
public class CodecUtil {

    /**
     * Encrypts salt followed by the secret with the server's RSA public key (X.509 bytes). Returns
     * null when the key is unusable.
     */
    public static byte[] wrapKey(byte[] publicKey, byte[] salt, byte[] secret) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = new byte[salt.length + secret.length];
            System.arraycopy(salt, 0, plain, 0, salt.length);
            System.arraycopy(secret, 0, plain, salt.length, secret.length);
            return cipher.doFinal(plain);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] intToBytes(int value, boolean bigEndian) {
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            out[i] = (byte) (value >>> shift);
        }
        return out;
    }

    /** Reads all given bytes (2 or 4) as one unsigned number. */
    public static int bytesToInt(byte[] bytes, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[bigEndian ? i : bytes.length - 1 - i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }
}
