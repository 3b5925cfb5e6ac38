package unnamed;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public keys (Base64 X.509, as RsaKeyHolder keeps them): encrypting what
 * only the server may read, and reading what the server signed with its private key.
 */
public class RsaUtils {

    public static PublicKey loadPublicKey(String algorithm, String key) throws Exception {
        byte[] der = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
    }

    /** Base64 of the RSA/PKCS#1 encryption of the text; "" when it fails. */
    public static String encrypt(String text, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey("RSA", publicKey));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The text the server encrypted with its private key; "" when it fails. */
    public static String decrypt(String encrypted, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, loadPublicKey("RSA", publicKey));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
