/*
 * Computes the lowercase hexadecimal MD5 digest of a string encoded with the platform default
 * charset, returning an empty string if hashing fails, for example on null input.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * MD5 hex digest calculation.
 */
public class PasswordEncoder {
    public static String md5(String str) {
        String regInfo = "";

        try {
            MessageDigest Md5 = MessageDigest.getInstance("MD5");
            Md5.update(str.getBytes());
            byte[] b = Md5.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < b.length; i++) {
                int j = b[i];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff"; values below 16 get
                // a leading zero, so 10 gives "0a", which keeps the output at 32 characters.
                if (j < 0) {
                    j += 256;
                }
                if (j < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(j));
            }

            regInfo = sb.toString();
        } catch (Exception e) {
        }
        return regInfo;
    }
}
