/*
 * Encrypts and decrypts strings with DES in CBC mode and carries the ciphertext as Base64 text
 * through Base642. Both public methods return an empty string instead of throwing, so callers
 * cannot tell a failure from an empty result.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher class (Using DES).
 */
public class DesCipher {

    public static String encrypt(String in, String key) {
        String result = "";
        try {
            // The plaintext is encoded with the platform default charset, so decrypt needs the
            // same charset to rebuild the same text.
            result = Base642.encode(
                    crypt(in.getBytes(), key, Cipher.ENCRYPT_MODE),
                    3);
        } catch (Exception e) {
        }
        return result;
    }

    public static String decrypt(String in, String key) {
        String result = "";
        try {
            // Any failure, such as bad Base64, a wrong key or bad padding, ends in an empty
            // string.
            byte[] rt = crypt(Base642.decode(in), key, Cipher.DECRYPT_MODE);
            if (rt != null) {
                result = new String(rt);
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static byte[] crypt(byte[] in, String key, int mode)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The first 8 bytes of the key serve as both the DES key and the IV. A key shorter than 8
        // bytes makes this throw, so the public methods return an empty string.
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5 input bytes give
        // 8, and exactly 8 give 16.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(key.getBytes(), 0, 8);
        cipher.init(mode, securekey, iv);
        return cipher.doFinal(in);
    }
}
