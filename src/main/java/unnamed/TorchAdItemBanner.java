/*
 * Torch banner slot that requests one ad. When the base class calls showAd, it binds the ad into
 * the container. It uses NativeViewHelper when a custom tagged layout is present, and otherwise
 * fills an AdIconLayout's views. shown is the flag the base class uses: showAd sets it when it
 * accepts an ad, which lets the load success report onAdLoaded and keeps the timeout from closing
 * the slot. A close click detaches the container and notifies the callback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;
import com.qihoo.msadsdk.config.ADStyle;

class TorchAdItemBanner extends TorchAdItem {
	/**
	 * Set by showAd, and through setClicked by an ad click or by the timeout. isClicked returns
	 * it.
	 */
	private boolean shown = false;
	private ViewGroup container;
	private AQuery query;

	TorchAdItemBanner(Context context, ViewGroup container, AdLoadCallback callback, boolean isNewUser) {
		super(context, ADStyle.STYLE_BANNER, isNewUser);
		this.container = container;
		this.query = new AQuery(container);
		this.callback = callback;
	}

	TorchAdItemBanner(Context context, ViewGroup container, AdLoadCallback callback) {
		this(context, container, callback, false);
	}

	@Override
	void showAd() {
		// An ad with no content image is reported as failed and never marks the slot shown. The
		// 5-second timeout later closes the slot as well.
		if(TextUtils.isEmpty(TorchAdUtils.getElementText(nativeAd, TorchElement.CONTENT_IMG))){
			if (callback != null) {
				callback.onAdFailed();
			}
			return;
		}
		AdSourceRegistry.markAdStubLoaded(posId, true);
		
		ExternalLogger.log("mssdk_" + source.toString() + "_" + style.toString() + "_show");
		// The flag is set before binding, so the success listener sees it when it checks isClicked
		// after showAd.
		shown = true;
		// On the custom-layout path, no show-count event is sent and no separate close listener is
		// set. The helper gives the close view the shared click listener.
		if (NativeViewHelper.hasCustomLayout(container)) {
			NativeViewHelper.bindContent(container, query, nativeAd, clickListener, touchListener);
		} else {
			AdIconLayout layout = (AdIconLayout) container;
			// The icon view gets the content image and the banner view gets the logo. Views are
			// looked up by id, so their ids must be unique within the container.
			query.id(layout.iconView.getId()).image(TorchAdUtils.getElementText(nativeAd, TorchElement.CONTENT_IMG), false, true);
			query.id(layout.bannerView.getId()).image(TorchAdUtils.getElementText(nativeAd, TorchElement.LOGO), false, true);
			query.id(layout.titleView.getId()).text(TorchAdUtils.getElementText(nativeAd, TorchElement.TITLE));
			query.id(layout.descView.getId()).text(TorchAdUtils.getElementText(nativeAd, TorchElement.DESC));
			
			// The exposure is recorded before the touch and click listeners are attached.
			nativeAd.onAdShowed(container);
			layout.iconView.setOnTouchListener(touchListener);
			query.id(layout.iconView.getId()).clicked(clickListener);

			layout.bannerView.setOnTouchListener(touchListener);
			query.id(layout.bannerView.getId()).clicked(clickListener);
			
			layout.titleView.setOnTouchListener(touchListener);
			query.id(layout.titleView.getId()).clicked(clickListener);
			layout.descView.setOnTouchListener(touchListener);
			query.id(layout.descView.getId()).clicked(clickListener);
			if (AdSdkManager.appConfig != null) {
				AdSdkManager.appConfig.onEventWithCount("torch_native_banner_show_ad", 1);
			}
			layout.closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCloseClicked();
				}
			});
		}
	}

	private void onCloseClicked() {
		AdLog.debug("TorchAdItemBanner: user click close");
		if (AdSdkManager.appConfig != null) {
			AdSdkManager.appConfig.onEventWithCount("torch_native_banner_close", 1);
		}
		// The container is detached only while it has a parent, so a repeated close skips the
		// removal but still notifies the callback.
		if (container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}
		if (callback != null) {
			callback.onAdClosed();
		}
	}

	@Override
	String getPosId() {
		return AdSourceRegistry.TorchNativeAdIds.getBannerKey();
	}

	@Override
	int getAdNum() {
		// Asks for a single ad.
		return 1;
	}

	@Override
	AdLoadCallback getCallback() {
		return callback;
	}

	@Override
	boolean isClicked() {
		return shown;
	}

	@Override
	void setClicked(boolean b) {
		shown = b;
	}

}
