/*
 * Static wrappers over the crypto helpers: encryptPacket delegates straight to AeadCipher.encrypt,
 * and deriveKey runs a scalar multiplication and then an HMAC-based derivation.
 */
package unnamed;

public class CryptoFacade {
    private static byte[] zeroBlock = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    public static int encryptPacket(byte[] encodedOutput, byte[] input, long ts, byte[] key, byte[] data) {
        return AeadCipher.encrypt(encodedOutput, input, ts, key, data);
    }

    public static int deriveKey(byte[] output, byte[] aux1, byte[] prk) {
        byte[] aux = new byte[32];
        byte[] info = Constants.INFO;
        // prk is the scalar and aux1 the point; the 32-byte product lands in aux, which becomes
        // the key material for Hmac.derive.
        LimbArithmetic.scalarMult(aux, prk, aux1);
        return Hmac.derive(output, zeroBlock, aux, info);
    }
}
