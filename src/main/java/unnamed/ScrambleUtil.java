/*
 * Two scramblers: reverseString reverses the text and then swaps each adjacent pair, so "abcde"
 * becomes "debca". xorBytes XORs each byte in place with a four-byte repeating key and returns the
 * same array, or null for null.
 */
package unnamed;

@Deprecated
public class ScrambleUtil {

    private static final byte[] XOR_KEY = { 0, 0, 0, 0 };

    public static String reverseString(String str) {
        StringBuffer buffer = new StringBuffer(str).reverse();
        int length = buffer.length();
        for (int i = 0; i < length - 1; i += 2) {
            char ch = buffer.charAt(i);
            buffer.setCharAt(i, buffer.charAt(i + 1));
            buffer.setCharAt(i + 1, ch);
        }
        return buffer.toString();
    }

    public static byte[] xorBytes(byte[] bData) {
        if (bData == null) {
            return null;
        }
        int count = bData.length;
        for (int i = 0; i < count; i++) {
            bData[i] = (byte) (bData[i] ^ XOR_KEY[(i % 4)]);
        }
        return bData;
    }

}
