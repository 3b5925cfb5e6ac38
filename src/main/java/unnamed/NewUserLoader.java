/*
 * Prefetch task for the NEW_USER source that loads native ads through the GDT SDK with the
 * new-user app and position ids. Only the splash style has a position id, so for any other style
 * run logs an error and returns. When ads load, the first one is wrapped in a CacheAdItem. It is
 * saved to MemoryCache only after GdtMaterialAnalyzer succeeds and the same ad data is not cached
 * yet.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

class NewUserLoader implements Runnable {
  private final ADStyle style;
  /**
   * Computed in the constructor; stays empty unless the style is STYLE_SPLASH.
   */
  private final String posId;

  public NewUserLoader(ADStyle style) {
    this.style = style;
    this.posId = getPosId(AdSdkManager.appContext);
  }

  @Override
  public void run() {
    if (TextUtils.isEmpty(posId)) {
      AdLog.error("Cannot get the posId. source = " + MSSource.NEW_USER + ", style = " + style.toString());
      return;
    }

    Context context = AdSdkManager.appContext;
    NativeAD.NativeAdListener gdtAdlistener = createListener(style);
    // Uses the new-user default key as the app id, so these ads come from a different id set than
    // GdtNativeLoader.
    NativeAD nativeAD = new NativeAD(context,
            AdSourceRegistry.NewUserAdIds.getDefaultKey(), posId, gdtAdlistener);
    // Asks the SDK for 10 ads, though the listener keeps only one.
    nativeAD.loadAD(10);
    nativeAD.setBrowserType(BrowserType.Default);
    nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
  }

  private String getPosId(Context context) {
    String posId = "";
    switch (style) {
      case STYLE_SPLASH:
        posId = AdSourceRegistry.NewUserAdIds.getSplashKey();
        break;
      default:
    }
    return posId;
  }

  private NativeAD.NativeAdListener createListener(final ADStyle style) {
    return new NativeAD.NativeAdListener() {
      @Override
      public void onNoAD(int i) {
        AdLog.debug("The new-user loading failed, style = " + style + ", error code = " + i);
      }

      @Override
      public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
      }

      @Override
      public void onADError(NativeADDataRef nativeADDataRef, int i) {
        String title = nativeADDataRef.getTitle();
        AdLog.debug("The new-user loading error, style = " + style + ", error code = " + i +
            ", title = " + title);
        // The failure code goes into the ExternalLogger event name.
        ExternalLogger.log("mssdk_cache_" + style.toString() + "_new_user_fail_" + i);
      }

      @Override
      public void onADLoaded(List<NativeADDataRef> list) {
        if (list == null || list.size() == 0) {
          AdLog.debug("The new-user is null or size is zero!");
          return;
        }

        // Only the first ad of the batch is cached.
        NativeADDataRef dataRef = list.get(0);
        String title = dataRef.getTitle();
        if (AdSdkManager.debugMode) {
          AdLog.debug("The new-user loading successfully, style = " + style + ", title = " + title);
        }
        // Tagged NEW_USER, so saveAd files it under this style and NEW_USER, the pair
        // loadFromCache pops.
        CacheAdItem item = new CacheAdItem(dataRef, style, MSSource.NEW_USER, posId);

        verifyDataAnalyzability(item);
      }

      @Override
      public void onADClicked(NativeADDataRef nativeADDataRef) {
      }

      @Override
      public void onADExposure(NativeADDataRef nativeADDataRef) {
      }
    };
  }

  /**
   * Stores the item only on analysis success; the duplicate check stops an ad already cached under
   * any key from being added again.
   */
  private void verifyDataAnalyzability(final CacheAdItem item) {
    GdtMaterialAnalyzer analyzer = new GdtMaterialAnalyzer(new GdtMaterialAnalyzer.AnalysisListener() {
      @Override
      public void onLoadSuccessfully() {
        if (MemoryCache.getInstance().containsAd(item)) {
          AdLog.debug("This ad exists in cache!");
          return;
        }

        MemoryCache.getInstance().saveAd(item);

        //广告填充量统计
        AdSourceRegistry.markAdStubLoaded(item.getKey(), true);
      }

      @Override
      public void onLoadWithErrors() {
        AdLog.debug(style + " ad data analysis failed!");
      }
    });
    analyzer.load(item.getData());
  }

}
