/*
 * AdCacheController.loadFromCache answers with onLoaded for a non-empty result and onFailed
 * otherwise.
 */
package unnamed;

public interface CacheListener {
  void onLoaded(AdDataList dataList);

  void onFailed();
}
