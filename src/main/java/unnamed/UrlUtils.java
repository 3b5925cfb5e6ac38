/*
 * Takes the part after a URL's last slash, so "a/b.png" gives "b.png" and an empty input gives
 * null.
 */
package unnamed;

import android.text.TextUtils;

public class UrlUtils {

    public static String getFileName(String url) {
        return TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1, url.length());
    }

}
