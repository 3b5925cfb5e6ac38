/*
 * Renders a byte array as lowercase hex, two characters per byte, or returns null for null input.
 */
package unnamed;

public class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int b;
            // The mask removes sign extension: (byte) 0xA5 shifts to 0xFA, masks to 0xA, and
            // yields 'a'.
            b = 0x0F & (bytes[i] >> 4);
            ret.append(HEX_DIGITS[b]);
            b = 0x0F & bytes[i];
            ret.append(HEX_DIGITS[b]);
        }

        return ret.toString();
    }
}
