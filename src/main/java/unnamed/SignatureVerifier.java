package unnamed;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;

/**
 * RSA check of the VPN_KEY meta-data (SignatureUtil): the value must be the maker's PKCS#1
 * signature over the SHA-1 of the signing certificate's key hash. The maker's public key is not
 * part of this source, so publicKey is null here and no VPN_KEY verifies.
 */
public class SignatureVerifier {

    public static final PublicKey publicKey = null;

    public static byte[] digestSha(String text) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
    }

    /** False for a missing key or signature, or one that does not match the digest. */
    public static boolean verifySignature(PublicKey key, byte[] digest, byte[] signature) {
        if (key == null || digest == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(key);
            verifier.update(digest);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
