/*
 * Process-wide in-memory bitmap cache keyed by string, created lazily on the first getInstance
 * call through the holder class, whose initialization the JVM runs once. Its budget is one eighth
 * of the maximum heap, counted in kilobytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class BitmapCache2 {

    private LruCache<String, Bitmap> memoryCache;

    static final class InstanceHolder {
        private static final BitmapCache2 instance = new BitmapCache2();
    }

    private BitmapCache2() {
        if (memoryCache == null) {
            int cacheSize = calculateCacheSize();
            init(cacheSize);
        }
    }

    public static BitmapCache2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Replaces the cache and drops any entries it held. Each bitmap is counted in whole kilobytes,
     * so a 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39.
     */
    public void init(int cacheSize) {
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }
            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * A 256 MB heap limit gives 262144 KB and so a 32768 KB budget.
     */
    public int calculateCacheSize() {
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        int cacheSize = (int) maxMemory / 8;
        return cacheSize;
    }

    /**
     * Keeps the first bitmap stored for a key, and later puts under the same key are ignored.
     */
    public void put(String url, Bitmap bitmap) {
        if (get(url) == null) {
            memoryCache.put(url, bitmap);
        }
    }

    public Bitmap get(String url) {
        return TextUtils.isEmpty(url) ? null : memoryCache.get(url);
    }

}
