/*
 * Holds the style and source pairs the ad cache serves; AdCacheController reads it to decide which
 * pairs it prefetches and hands out.
 */
package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;
import java.util.List;

public class AdCacheConfig {
  private ArrayList<CacheItem> cacheItems;

  public boolean hasItems() {
    return cacheItems != null && cacheItems.size() > 0;
  }

  List<CacheItem> getItems() {
    return cacheItems;
  }

  public static class CacheItem {
    ADStyle style;
    MSSource source;
  }
}
