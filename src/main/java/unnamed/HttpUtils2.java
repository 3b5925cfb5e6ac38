/*
 * String helpers for HTTP work: joining a map into key-value text, reading a stream fully into a
 * string, and signing parameters with an MD5 digest.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * A collection of utility methods for HttpClient functionality.
 *
 */
public class HttpUtils2 {
    /**
     * Every pair is followed by the separator, including the last. So {a=1, b=2} with "=" and "&"
     * gives "a=1&b=2&" or "b=2&a=1&", in HashMap iteration order.
     */
    public static String join(HashMap<String, String> map, String kvSeperator, String seperator) {
        StringBuilder sb = new StringBuilder();

        for (String key : map.keySet()) {
            sb.append(key + kvSeperator + map.get(key) + seperator);
        }

        return sb.toString();
    }

    /**
     * Reads until end of stream in 1024-byte chunks, then decodes with enc. Any IOException,
     * including an unknown encoding, yields "". The input stream is left open for the caller.
     */
    public static String readString(InputStream is, String enc) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int c = is.read(buf);
                if (c == -1) break;

                os.write(buf, 0, c);
            }
            byte[] buffer = os.toByteArray();
            os.close();

            return new String(buffer, enc);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds "key=value" for each pair, with null or empty values written as "key=". It sorts
     * those strings, concatenates them with no separator, appends the secret, and returns the MD5
     * of the result. For example, b=2, a=1 and secret s give md5("a=1b=2s").
     */
    public static String sign(final ArrayList<NameValuePair> params, final String secret) {
        final ArrayList<String> pAry = new ArrayList<String>();
        String plain = null;
        for (final NameValuePair pair : params) {
            final String key = pair.getName();
            final String value = pair.getValue();
            if (TextUtils.isEmpty(value)) {
                pAry.add(String.format("%s=%s", key, ""));
            }
            else {
                pAry.add(String.format("%s=%s", key, value));
            }
        }
        Collections.sort(pAry);
        StringBuilder sb = new StringBuilder();
        for (final String txt : pAry) {
            sb.append(txt);
        }
        plain = sb.append(secret).toString();
        return PasswordEncoder.md5(plain);
    }
}
