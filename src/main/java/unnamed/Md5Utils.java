package unnamed;

import java.security.MessageDigest;

/**
 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or null if
 * anything throws, such as a null input.
 */
public class Md5Utils {
    public static String md5(String s) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(s.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                int n = b;
                if (n < 0) {
                    // Makes the signed byte unsigned, e.g. -1 becomes 255, which prints as "ff".
                    n += 256;
                }
                if (n < 16) {
                    // Pads single hex digits, so 10 prints as "0a".
                    sb.append("0");
                }
                sb.append(Integer.toHexString(n));
            }
            return sb.toString();
        } catch (Exception ignore) {
        }
        return null;
    }
}
