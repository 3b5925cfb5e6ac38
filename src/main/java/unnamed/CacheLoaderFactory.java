/*
 * Chooses the prefetch task for a source: GDT_NATIVE and NEW_USER each have a loader bound to the
 * given style, and null is returned otherwise.
 */
package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

/**
 * 根据广告来源创建填充缓存的加载任务，不支持的来源返回null。
 */
public class CacheLoaderFactory {
  public static Runnable createLoader(ADStyle style, MSSource source) {
    if (style == null || source == null) {
      return null;
    }
    switch (source) {
      case GDT_NATIVE:
        return new GdtNativeLoader(style);
      case NEW_USER:
        return new NewUserLoader(style);
      default:
    }

    return null;
  }
}
