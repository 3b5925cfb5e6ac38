/*
 * Helpers for memory-cache keys of the form url_WIDTHxHEIGHT: building them, ordering them by the
 * url part, and collecting cached bitmaps by url prefix.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class BitmapCacheUtils {

    /**
     * For url img and a 100 by 200 size this gives img_100x200.
     */
    public static String buildBitmapKey(String url, ImageSize dims) {
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("_").append(dims.getWidth()).append("x")
                .append(dims.getHeight());
        return stringBuilder.toString();
    }

    public static Comparator<String> keyPrefixComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return comparePrefixes(s1, s2);
            }

            // Compares only the text before the last underscore, so keys for one url at different
            // sizes compare equal; a key without an underscore makes substring throw.
            public int comparePrefixes(String a1, String a2) {
                int a1Prefix = a1.lastIndexOf("_");
                int a2Prefix = a2.lastIndexOf("_");
                return a1.substring(0, a1Prefix).
                        compareTo(a2.substring(0, a2Prefix));
            }
        };
    }

    public static List<Bitmap> bitmapsWithPrefix(String srcUrl, MemoryCache cache) {
        List<Bitmap> values = new ArrayList<>();
        for (String key : cache.keys()) {
            // A plain prefix match, so any key whose url merely starts with srcUrl is also
            // collected.
            if (key.startsWith(srcUrl)) {
                Bitmap bitmap = cache.get(key);
                values.add(bitmap);
            }
        }
        return values;
    }

}
