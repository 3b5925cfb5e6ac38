/*
 * Entry kept by MemoryCache; pop skips entries whose isInvalid is true, and identity of getData
 * detects duplicates.
 */
package unnamed;

public interface CacheableAd {
  Object getData();

  boolean isInvalid();

  String getKey();
}
