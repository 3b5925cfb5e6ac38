/*
 * Shows one native ad in the icon slot. On load it keeps the first ad, makes the whole container
 * clickable, records the exposure and fills an AdIconLayout's image, icon, title and description
 * views. Clicks go to the kept ad and reach the callback as onAdExposed, along with a fixed event
 * name. A load failure and a per-ad error both reach the callback as onAdFailed. A null or empty
 * list closes the slot instead.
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

class GdtNativeIconAd extends BaseAdItem {
	private NativeADDataRef nativeAd3;
	private AdLoadCallback callback;

	private AQuery query;

	private ViewGroup container;

	public GdtNativeIconAd(Context context, ViewGroup container, AdLoadCallback callback, boolean isNewUser) {
		super(context, ADStyle.STYLE_ICON, isNewUser);
		this.container = container;
		this.query = new AQuery(container);
		this.callback = callback;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is only attached after a non-null ad has been kept, so the ad exists
			// whenever this runs.
			nativeAd3.onClicked(v);

			if (callback != null) {
				callback.onAdExposed();
			}
			
			// The click event name is fixed whatever the source, unlike the show and load-failed
			// events, which include source.
			ExternalLogger.log("mssdk_clicked_gdt_native_icon");
		}
	};

	private NativeAD.NativeAdListener adListener = new NativeAD.NativeAdListener() {

		@Override
		public void onADLoaded(List<NativeADDataRef> adList) {
			if (debugEnabled && adList != null && adList.size() > 0) {
				Log.d("MS_AD_PLUGIN", "成功加载广告");
			}
			if (adList != null && adList.size() > 0) {
				// Only the first ad is used, although getAdCount asks for 9. A null entry closes
				// the slot.
				nativeAd3 = adList.get(0);
				if (nativeAd3 == null) {
					callback.onAdClosed();
				} else {
					AdSourceRegistry.markAdStubLoaded(getPosId(), true);
					ExternalLogger.log("mssdk_" + source.toString() + "_" + ADStyle.STYLE_ICON.toString() + "_show");
					// The click listener and the exposure go on the container before content is
					// bound. The container is cast to AdIconLayout just below, so it must be one.
					container.setOnClickListener(clickListener);
					nativeAd3.onExposured(container);
					// The banner view shows the image URL and the icon view shows the icon URL.
					query.id(((AdIconLayout) container).bannerView).image(nativeAd3.getImgUrl(), false, true);
					query.id(((AdIconLayout) container).iconView).image(nativeAd3.getIconUrl(), false, true);
					query.id(((AdIconLayout) container).titleView).text(nativeAd3.getTitle());
					query.id(((AdIconLayout) container).descView).text(nativeAd3.getDesc());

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
			// The callback hears of the failure before the position is marked not loaded. The
			// error code is then sent as a string parameter.
			callback.onAdFailed();
			AdSourceRegistry.markAdStubLoaded(getPosId(), false);
			if (AdSdkManager.appConfig != null) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("errorCode", String.valueOf(errorCode));
				AdSdkManager.appConfig.onEventWithParams("mssdk_" + source.toString() + "_" + ADStyle.STYLE_ICON.toString() + "_loadfailed", paramMap);
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef adData) {

		}

		@Override
		public void onADError(NativeADDataRef adData, int errorCode) {
			// Unlike the other ad types, a per-ad error here is passed on to the callback as a
			// failure.
			if (callback != null) {
				callback.onAdFailed();
			}
		}
	};

	@Override
	void startReport() {
		ExternalLogger.log("mssdk_request_gdt_native_icon");
	}

	@Override
	void dismiss() {
		ExternalLogger.log("mssdk_request_gdt_native_icon_timeout");
	}

	@Override
	protected String getPosId() {
		// Any source other than GDT_NATIVE reads the new-user icon key.
		return source == MSSource.GDT_NATIVE ? AdSourceRegistry.GdtNativeAdIds.getIconKey() : AdSourceRegistry.NewUserAdIds.getIconKey();
	}

	@Override
	protected int getAdCount() {
		return 9;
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
		return nativeAd3 != null;
	}
}
