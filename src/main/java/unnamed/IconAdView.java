/*
 * Icon-style ad view that shows one native ad in the given container. showAd logs the show, sets
 * the shown flag and marks the position as loaded. It then either hands the ad to NativeViewHelper
 * for a custom layout or, for StyledAdLinearLayout and AdTitleLayout, fills the icon and title
 * views, reports the exposure and wires click and touch listeners. The overrides supply
 * TorchAdItem with the position id, the ad count, the callback and the flag.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;
import com.qihoo.msadsdk.config.ADStyle;

/**
 * 图标样式广告，支持 StyledAdLinearLayout、AdTitleLayout 以及外部自定义布局。
 */
class IconAdView extends TorchAdItem {
  /**
   * Wraps the container, so the view ids below are looked up inside it.
   */
  private AQuery aQuery;
  private ViewGroup adView;

  /**
   * Set when showAd runs; the base class reads and writes it through isClicked and setClicked.
   */
  private boolean shown = false;

  IconAdView(Context context, ViewGroup viewGroup, AdLoadCallback callback, boolean fromCache) {
    super(context, ADStyle.STYLE_ICON, fromCache);
    this.adView = viewGroup;
    this.aQuery = new AQuery(viewGroup);
    // callback is inherited from TorchAdItem; getCallback returns it.
    this.callback = callback;
  }

  IconAdView(Context context, ViewGroup viewGroup, AdLoadCallback callback) {
    this(context, viewGroup, callback, false);
  }

  @Override
  void showAd() {
    AdLog.debug("TorchAdItemIcon: showAD mAdItem desc = " +
        TorchAdUtils.getElementText(nativeAd, TorchElement.DESC));

    ExternalLogger.log("mssdk_show_gdt_native_icon");

    // From here on isClicked reports true to the base class.
    shown = true;
    AdSourceRegistry.markAdStubLoaded(posId, true);
    // 外部自定义布局 designSdk只给外部提供数据就可以了
    if (NativeViewHelper.hasCustomLayout(adView)) {
      NativeViewHelper.bindContent(adView, aQuery, nativeAd, clickListener, touchListener);
      AdLog.debug("TorchAdItemIcon: isCustom");
    } else {
      AdLog.debug("TorchAdItemIcon: is not Custom");
      // The two default layouts are checked separately; a container of neither type gets no
      // content.
      if (adView instanceof StyledAdLinearLayout) {
        // 先做一版默认的布局，直接用aquery
        aQuery.id(((StyledAdLinearLayout) adView).getIconViewId())
            .image(TorchAdUtils.getElementText(nativeAd, TorchElement.LOGO), false, true);
        aQuery.id(((StyledAdLinearLayout) adView).getTitleViewId())
            .text(TorchAdUtils.getElementText(nativeAd, TorchElement.TITLE));

        //获得广告后调用该方法返回广告，用于上报广告的展示量
        nativeAd.onAdShowed(adView);

        // Icon and title get the same click and touch listeners, so either one counts as a click
        // on the ad.
        aQuery.id(((StyledAdLinearLayout) adView).getIconViewId())
            .clicked(clickListener);
        adView.findViewById(((StyledAdLinearLayout) adView).getIconViewId()).setOnTouchListener(touchListener);
        aQuery.id(((StyledAdLinearLayout) adView).getTitleViewId())
            .clicked(clickListener);
        adView.findViewById(((StyledAdLinearLayout) adView).getTitleViewId()).setOnTouchListener(touchListener);
      }
      if (adView instanceof AdTitleLayout) {
        // 先做一版默认的布局，直接用aquery
        aQuery.id(((AdTitleLayout) adView).getIconViewId())
            .image(TorchAdUtils.getElementText(nativeAd, TorchElement.LOGO), false, true);
        aQuery.id(((AdTitleLayout) adView).getTitleViewId())
            .text(TorchAdUtils.getElementText(nativeAd, TorchElement.TITLE));

        //获得广告后调用该方法返回广告，用于上报广告的展示量
        nativeAd.onAdShowed(adView);

        aQuery.id(((AdTitleLayout) adView).getIconViewId())
            .clicked(clickListener);
        adView.findViewById(((AdTitleLayout) adView).getIconViewId()).setOnTouchListener(touchListener);
        aQuery.id(((AdTitleLayout) adView).getTitleViewId())
            .clicked(clickListener);
        adView.findViewById(((AdTitleLayout) adView).getTitleViewId()).setOnTouchListener(touchListener);


        // AdTitleLayout also exposes a second title view and its own root id, which get the same
        // listeners.
        aQuery.id(((AdTitleLayout) adView).getTitleView2Id())
            .clicked(clickListener);
        adView.findViewById(((AdTitleLayout) adView).getTitleView2Id()).setOnTouchListener(touchListener);
        aQuery.id(((AdTitleLayout) adView).getViewId())
            .clicked(clickListener);
        adView.findViewById(((AdTitleLayout) adView).getViewId()).setOnTouchListener(touchListener);
      }
    }
  }

  /**
   * Icon ads use the Torch icon position id, not the GDT one.
   */
  @Override
  String getPosId() {
    return AdSourceRegistry.TorchNativeAdIds.getIconKey();

  }

  /**
   * One ad per request.
   */
  @Override
  int getAdNum() {
    return 1;
  }

  @Override
  AdLoadCallback getCallback() {
    return callback;
  }

  /**
   * Returns the shown flag, which setClicked writes too.
   */
  @Override
  boolean isClicked() {
    return shown;
  }

  @Override
  void setClicked(boolean clicked) {
    this.shown = clicked;
  }
}
