/*
 * Turns bytes into lowercase hex, two characters per byte, and returns null for null input.
 */
package unnamed;

/**
 * HEX字符串工具类
 */
public class HexUtils2 {

    /**
     * Byte数组转成16进制字符串
     */
    public static String toHex(byte[] bytes) {
        final char[] chars = "0123456789abcdef".toCharArray();

        if (bytes == null) {
            return null;
        }

        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (final byte b : bytes) {
            // Masking each nibble with 0x0F keeps the index in 0..15 even for negative bytes. For
            // example, (byte)0xA5 gives 'a' then '5'.
            hex.append(chars[(b >> 4) & 0x0F]).append(chars[b & 0x0F]);
        }
        return hex.toString();
    }

}
