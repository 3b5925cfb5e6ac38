/*
 * Maps an ADStyle to the view class that loads and shows that kind of ad. Splash, banner and icon
 * each get their own view; any other style does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.msadsdk.config.ADStyle;

/**
 * 把外部的接口跟内部的api关联起来
 *
 */
public class AdViewCreator implements AdStyleLoader {
  @Override
  public void load(Context context, ADStyle style, ViewGroup viewGroup, AdLoadCallback callback) {
    show(context, style, viewGroup, callback, false);
  }

  /**
   * 按样式创建对应的广告并加载，fromCache 参数在这里没有使用。
   */
  public void show(Context context, ADStyle style, ViewGroup viewGroup, AdLoadCallback callback, boolean fromCache) {
    // Each case builds a new view for every call and starts its load at once; the created view is
    // not kept here.
    switch (style) {
      case STYLE_SPLASH:
        new SplashAdView(context, viewGroup, callback).loadAd();
        break;
      case STYLE_BANNER:
        new TorchAdItemBanner(context, viewGroup, callback).loadAd();
        break;
      case STYLE_ICON:
        new IconAdView(context, viewGroup, callback).loadAd();
        break;
      default:
        break;
    }
  }

}
