/*
 * Process-wide in-memory store of prefetched ads, one AdDataList per style and source key. Loaders
 * append through saveAd after a containsAd check. AdCacheController removes ads through pop and
 * reads list sizes through size. Each of these locks the instance while touching the map.
 */
package unnamed;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;

class MemoryCache {
  private static final MemoryCache instance = new MemoryCache();

  /**
   * Keys are style and source toString joined by an underscore, matching
   * AdCacheController.buildKey; lists are created on the first save.
   */
  private HashMap<String, AdDataList> cache = new HashMap<>();

  /**
   * The one cache the loaders fill and AdCacheController hands out from.
   */
  static MemoryCache getInstance() {
    return instance;
  }

  /**
   * Appends the ad to the list of its style and source.
   */
  public void saveAd(CacheAdItem item) {
    String key = item.style.toString() + "_" + item.source.toString();
    synchronized (this) {
      AdDataList dataList = cache.get(key);
      if (dataList == null) {
        dataList = new AdDataList();
        cache.put(key, dataList);
      }
      dataList.addAd(item);
    }
  }

  /**
   * True when an entry holding the same ad data is cached already.
   */
  public boolean containsAd(CacheableAd item) {
    synchronized (this) {
      for (AdDataList dataList : cache.values()) {
        for (CacheableAd ad : dataList.getAds()) {
          if (ad != null && ad.getData() == item.getData()) {
            return true;
          }
        }
      }
      return false;
    }
  }

  /**
   * Removes entries from the front until number valid ads are collected or the list is empty. Null
   * or invalid entries are removed and discarded without counting. Every removed entry goes to
   * trackAd. Returns null for an unknown key, otherwise a new list that may be empty.
   */
  public AdDataList pop(String key, int number) {
    if (cache == null) {
      return null;
    }

    synchronized (this) {
      AdDataList dataList = cache.get(key);
      if (dataList == null) {
        return null;
      }

      List<CacheableAd> cacheableAds = dataList.getAds();
      AdDataList result = new AdDataList();

      int count = 0;
      while (cacheableAds.size() > 0 && count < number) {
        CacheableAd item = cacheableAds.get(0);
        // remove(Object) drops the first equal element, which is this one at index 0.
        cacheableAds.remove(item);

        //统计广告填查率
        AdCacheController.trackAd(item);

        if (item != null && !item.isInvalid()) {
          if (AdSdkManager.debugMode) {
            if (item.getData() instanceof NativeADDataRef) {
              NativeADDataRef nativeADDataRef = (NativeADDataRef) item.getData();
              AdLog.debug("title = " + nativeADDataRef.getTitle() + ", des = " + nativeADDataRef.getDesc());
            }
          }

          count++;
          result.addAd(item);
        }
      }

      AdLog.debug("MemoryCache: dataList.allSize() = " + cacheableAds.size());

      return result;
    }
  }

  /**
   * Counts every stored entry for the key, valid or not; 0 for an unknown key.
   */
  public int size(String key) {
    synchronized (this) {
      return (cache != null && cache.get(key) != null) ? cache.get(key).getAds().size() : 0;
    }
  }
}
