/*
 * Builds appKey once per process from static strings decoded by decodeText plus the app's uid,
 * hashed through PasswordEncoder.md5.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class UriTextDecoder {

    private static String uidPrefix = "ZjM0WFprUlZVd1dHMDVUR081ZmE0eGJPVW82MXhWZFBMcHlHfXY2Ry9mQTM4";
    private static String encodedPrefix = "dmRKe0FbcmpjLEZYSEEyeGRtUktlMEZiY21wakxFWllTRUV5ZUdOdmJuUmxiblE2THk5emJYTXZkRVUwWG05TGN6bEJXVE5XZVhFamF0RTReb0tzOUFZM1Z5cSNp";
    private static String fallbackSuffix = "ZjM0WFprUlZVd1dHMDVUR283VzR4VW82MXhWZFBMcHlHfXY2Ry9mQTM4";
    public static String appKey = "";

    public static String decodeText(String encoded) {
        // Null or empty input returns an empty string. Otherwise the decoded text must be at least
        // 32 characters, or substring throws; invalid Base64 also throws, because only the
        // encoding exception is caught.
        String text = "";
        if (!TextUtils.isEmpty(encoded)) {
            try {
                text = new String(
                        android.util.Base64.decode(encoded,
                                2), "UTF-8");
                // strip 16 padding characters from both ends
                text = text.substring(16, text.length() - 16);
            } catch (UnsupportedEncodingException e) {
                // Unlikely happen
                e.printStackTrace();
            }
        }
        return text;
    }

    public static final void initAppKey(final Context c) {
        // Runs only while appKey is empty; because appKey is public, clearing it forces a rebuild.
        if (TextUtils.isEmpty(appKey)) {
            String decodedEncodedPrefix = decodeText(encodedPrefix);
            String decodedUidPrefix = decodeText(uidPrefix);
            String uid = String.valueOf(c.getApplicationInfo().uid);
            String md5UidPlusUidPrefix = PasswordEncoder
                    .md5(decodedUidPrefix + uid);
            String appKeyBody = "";
            // An MD5 hex string has 32 characters, so this takes the 12 characters at indices 2
            // through 13; only an empty digest from a hashing failure selects the fallback.
            if (md5UidPlusUidPrefix.length() >= 14) {
                appKeyBody = md5UidPlusUidPrefix.substring(2, 14);
            } else {
                appKeyBody = decodeText(fallbackSuffix);
            }
            appKey = decodedEncodedPrefix + appKeyBody;
        }
    }
}
