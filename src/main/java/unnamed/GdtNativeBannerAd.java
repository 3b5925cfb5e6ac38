/*
 * Shows one native banner ad in an AdIconLayout container and reports what happens to it.
 * getPosId, getAdCount and getListener supply the position key, the requested count and the
 * listener used for the load. onADLoaded keeps the first ad and fills the layout's views through
 * AQuery. It then records the exposure and wires up click and close handling. Clicks, closes and
 * failures reach the callback and the event logs, and the event name depends on whether source is
 * the new-user source. isAdLoaded turns true once a non-null ad has been kept.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;

public class GdtNativeBannerAd extends BaseAdItem {
	/**
	 * Set from the first entry of each non-empty load result. Click handling forwards clicks to
	 * it, and isAdLoaded tests it for null.
	 */
	private NativeADDataRef nativeAd2;
	private AdLoadCallback callback;

	private AQuery query;

	/**
	 * Cast to AdIconLayout when an ad loads, so it must be one. It is also the view that close
	 * handling detaches from its parent.
	 */
	private ViewGroup container;

	public GdtNativeBannerAd(Context context, ViewGroup container, AdLoadCallback callback, boolean isNewUser) {
		super(context, ADStyle.STYLE_BANNER, isNewUser);
		this.container = container;
		// Bound to the container and used to put images and text into its child views.
		this.query = new AQuery(container);
		this.callback = callback;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A view tagged with the close key goes to close handling. Any other clicked view
			// counts as an ad click and is forwarded to the kept ad.
			if (v.getTag() != null && AdLayoutKeys.closeKey.equals(v.getTag().toString())) {
				onCloseClicked();
			} else {
				nativeAd2.onClicked(v);

				if (callback != null) {
					// The callback learns of a click through onAdExposed. There is no separate
					// click callback.
					callback.onAdExposed();
				}
				// A new-user source logs under the NEW_USER name, for example "mssdk_" + NEW_USER
				// + "_" + banner style + "_clicked". Every other source logs under the GDT_NATIVE
				// name.
				if (source == MSSource.NEW_USER) {
					ExternalLogger.log("mssdk_" + MSSource.NEW_USER.toString() + "_" + ADStyle.STYLE_BANNER.toString() + "_clicked");
				} else {
					ExternalLogger.log("mssdk_" + MSSource.GDT_NATIVE.toString() + "_" + ADStyle.STYLE_BANNER.toString() + "_clicked");
				}
			}
		}
	};

	private NativeAD.NativeAdListener adListener = new NativeAD.NativeAdListener() {

		@Override
		public void onADLoaded(List<NativeADDataRef> adList) {
			if (debugEnabled && adList != null && adList.size() > 0) {
				Log.d("MS_AD_PLUGIN", "成功加载广告");
			}
			if (adList != null && adList.size() > 0) {
				// Only the first ad is used, although getAdCount asks for 5.
				nativeAd2 = adList.get(0);
				if (nativeAd2 == null) {
					// A null first entry closes the slot instead of reporting a failure. A null or
					// empty list does the same, in the else branch below.
					callback.onAdClosed();
				} else {
					String key = nativeAd2.getImgUrl();
					AdSourceRegistry.markAdStubLoaded(getPosId(), true);
					ExternalLogger.log("mssdk_" + source.toString() + "_" + ADStyle.STYLE_BANNER.toString() + "_show");
					AdIconLayout layout = (AdIconLayout) container;
					// The icon and banner views both get the ad's image URL. The two flags are
					// AQuery's memory-cache and file-cache options.
					query.id(layout.iconView).image(key, false, true);
					query.id(layout.bannerView).image(nativeAd2.getImgUrl(), false, true);
					query.id(layout.titleView).text(nativeAd2.getTitle());
					query.id(layout.descView).text(nativeAd2.getDesc());
					// The exposure is recorded on the whole container before any click listener is
					// attached.
					nativeAd2.onExposured(container);
					// The whole layout takes clicks. The close view gets its own listener below,
					// so its clicks go straight to close handling.
					layout.setOnClickListener(clickListener);
					if (AdSdkManager.appConfig != null) {
						AdSdkManager.appConfig.onEventWithCount("gdt_native_banner_show_ad", 1);
					}
					layout.closeView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onCloseClicked();
						}
					});
					if (callback != null) {
						callback.onAdLoaded();
					}
				}
			} else {
				callback.onAdClosed();
			}
		}

		@Override
		public void onNoAD(int errorCode) {
			if (debugEnabled) {
				Log.d("MS_AD_PLUGIN", "广告加载失败: " + errorCode);
			}
			// The failure is reported before the position is marked not loaded. The event carries
			// the code as a string, so code 5 is sent as "5".
			callback.onAdFailed();
			AdSourceRegistry.markAdStubLoaded(getPosId(), false);
			if (AdSdkManager.appConfig != null) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("errorCode", String.valueOf(errorCode));
				if (source == MSSource.NEW_USER) {
					AdSdkManager.appConfig.onEventWithParams(
							"mssdk_" + MSSource.NEW_USER.toString() + "_" + ADStyle.STYLE_BANNER.toString() + "_loadfailed", paramMap);
				} else {
					AdSdkManager.appConfig.onEventWithParams(
							"mssdk_" + MSSource.GDT_NATIVE.toString() + "_" + ADStyle.STYLE_BANNER.toString() + "_loadfailed", paramMap);
				}
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef adData) {

		}

		@Override
		public void onADError(NativeADDataRef adData, int errorCode) {
			
		}
	};

	@Override
	void startReport() {
		ExternalLogger.log("mssdk_request_gdt_native_banner");
	}

	@Override
	void dismiss() {
		ExternalLogger.log("mssdk_request_gdt_native_banner_timeout");
	}

	/**
	 * Counts a close event and detaches the container if it still has a parent. It then tells the
	 * callback. On a repeated close the parent is already null, so only the event and the callback
	 * run.
	 */
	private void onCloseClicked() {
		if (debugEnabled) {
			Log.d("MS_AD_PLUGIN", "user click close");
		}
		if (AdSdkManager.appConfig != null) {
			AdSdkManager.appConfig.onEventWithCount("gdt_native_banner_close", 1);
		}
		if (container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}
		if (callback != null) {
			callback.onAdClosed();
		}
	}

	@Override
	protected String getPosId() {
		// Any source other than GDT_NATIVE, including NEW_USER, reads the new-user banner key.
		return source == MSSource.GDT_NATIVE ? AdSourceRegistry.GdtNativeAdIds.getBannerKey() : AdSourceRegistry.NewUserAdIds.getBannerKey();
	}

	@Override
	protected int getAdCount() {
		return 5;
	}

	@Override
	protected NativeAD.NativeAdListener getListener() {
		return adListener;
	}

	@Override
	AdLoadCallback getCallback() {
		return callback;
	}

	@Override
	boolean isAdLoaded() {
		return nativeAd2 != null;
	}
}
