/*
 * Mutable list of cached ads; getAds returns the live list, so MemoryCache.pop removes entries
 * through it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AdDataList {
  private ArrayList<CacheableAd> ads = new ArrayList<>();

  public void addAd(CacheableAd item) {
    ads.add(item);
  }

  public List<CacheableAd> getAds() {
    return ads;
  }
}
