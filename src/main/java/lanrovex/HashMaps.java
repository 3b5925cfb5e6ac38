package lanrovex;

import java.util.HashMap;

/**
 * Static utility methods pertaining to {@link HashMap} instances.
 *
 */
public class HashMaps {

  /**
   * Creates a {@code HashMap} instance.
   */
  public static <K, V> HashMap<K, V> newHashMap() {
    // K and V are inferred from the assignment target, so callers need not repeat them.
    return new HashMap<K, V>();
  }

}
