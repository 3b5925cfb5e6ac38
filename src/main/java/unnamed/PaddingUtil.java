package unnamed;

import java.util.Arrays;

/**
 * PKCS#7 padding to the 16-byte blocks of CipherUtil.
 */
public class PaddingUtil {
    private static final int BLOCK = 16;

    public static byte[] pad(byte[] data) {
        int n = BLOCK - data.length % BLOCK;
        byte[] out = Arrays.copyOf(data, data.length + n);
        Arrays.fill(out, data.length, out.length, (byte) n);
        return out;
    }

    /** Returns null when the padding is malformed. */
    public static byte[] unpad(byte[] data) {
        if (data == null || data.length == 0 || data.length % BLOCK != 0) {
            return null;
        }
        int n = data[data.length - 1] & 0xff;
        if (n < 1 || n > BLOCK) {
            return null;
        }
        for (int i = data.length - n; i < data.length; i++) {
            if ((data[i] & 0xff) != n) {
                return null;
            }
        }
        return Arrays.copyOf(data, data.length - n);
    }
}
