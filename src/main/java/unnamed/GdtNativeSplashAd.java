/*
 * Shows one native ad as a splash image and runs a per-second countdown that ends by closing the
 * slot. On load it binds the first ad's image to the ImageView tagged iconBigKey, records the
 * exposure and makes that image clickable. When a callback exists, it also reports the load and
 * the remaining time, then starts the countdown on a weak handler. clicked is set by a user click
 * or by the end of the countdown, and isAdLoaded returns it. A load failure is reported as
 * onAdClosed rather than onAdFailed.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class GdtNativeSplashAd extends BaseAdItem implements MessageCallback {
	private NativeADDataRef nativeAd4;
	private AdLoadCallback callback;

	/**
	 * Becomes true on a user click or when the countdown ends. isAdLoaded returns this flag.
	 */
	private AtomicBoolean clicked = new AtomicBoolean(false);
	private AQuery query;

	private ViewGroup container;

	public GdtNativeSplashAd(Context context, ViewGroup container, AdLoadCallback callback, boolean isNewUser) {
		super(context, ADStyle.STYLE_SPLASH, isNewUser);
		this.container = container;
		this.query = new AQuery(container);
		this.callback = callback;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flag is set before the click is forwarded, so isAdLoaded already reads true
			// while the ad handles the click.
			clicked.set(true);
			nativeAd4.onClicked(v);

			if (callback != null) {
				callback.onAdExposed();
			}
			if (source == MSSource.NEW_USER) {
				ExternalLogger.log("mssdk_" + MSSource.NEW_USER.toString() + "_" + ADStyle.STYLE_SPLASH.toString() + "_clicked");
			} else {
				ExternalLogger.log("mssdk_" + MSSource.GDT_NATIVE.toString() + "_" + ADStyle.STYLE_SPLASH.toString() + "_clicked");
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
				nativeAd4 = adList.get(0);
				if (nativeAd4 == null) {
					callback.onAdClosed();
				} else {
					String key = nativeAd4.getImgUrl();
					AdSourceRegistry.markAdStubLoaded(getPosId(), true);
					ExternalLogger.log("mssdk_" + source.toString() + "_" + ADStyle.STYLE_SPLASH.toString() + "_show");
					// The container must hold an ImageView tagged iconBigKey; findViewWithTag
					// searches the container and all of its descendants.
					ImageView imageView = (ImageView) container.findViewWithTag(AdLayoutKeys.iconBigKey);
					query.id(imageView).image(key, false, true);
					nativeAd4.onExposured(container);
					imageView.setOnClickListener(clickListener);
					if (callback != null) {
						callback.onAdLoaded();
						// The load report, the first delay report and the countdown all run only
						// when a callback is present. Without one, the slot never closes by
						// itself.
						callback.onAdDelayed(countdown * 1000);
						handler.postDelayed(countdownTask, 1000);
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
			callback.onAdClosed();
			AdSourceRegistry.markAdStubLoaded(getPosId(), false);
			if (AdSdkManager.appConfig != null) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("errorCode", String.valueOf(errorCode));
				if (source == MSSource.NEW_USER) {
					AdSdkManager.appConfig.onEventWithParams(
							"mssdk_" + MSSource.NEW_USER.toString() + "_" + ADStyle.STYLE_SPLASH.toString() + "_loadfailed", paramMap);
				} else {
					AdSdkManager.appConfig.onEventWithParams(
							"mssdk_" + MSSource.GDT_NATIVE.toString() + "_" + ADStyle.STYLE_SPLASH.toString() + "_loadfailed", paramMap);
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

	/**
	 * Seconds left, starting at 4, and decremented by countdownTask after each report.
	 */
	private int countdown = 4;
	/**
	 * Handler that holds this instance weakly and runs the countdown steps.
	 */
	private WeakHandlers.WeakCallbackHandler<GdtNativeSplashAd> handler = new WeakHandlers.WeakCallbackHandler<GdtNativeSplashAd>(this);
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Traced from the load at time 0: 4000 ms is reported at once. The runs after that
			// report 4000, 3000, 2000, 1000 and 0 ms at one-second steps, taking countdown to -1.
			// The sixth run closes the slot, about 6 seconds after the load.
			if (countdown >= 0) {
				if (callback != null) {
					callback.onAdDelayed(countdown * 1000);
				}
				countdown--;
				handler.postDelayed(countdownTask, 1000);
			} else {
				if (callback != null) {
					// Setting the flag at expiry makes isAdLoaded read true after an automatic
					// close as well as after a click.
					clicked.set(true);
					callback.onAdClosed();
				}
			}
		}
	};

	@Override
	void startReport() {
		ExternalLogger.log("mssdk_request_gdt_native_splash");
	}

	@Override
	void dismiss() {
		ExternalLogger.log("mssdk_request_gdt_native_splash_timeout");
	}

	@Override
	protected String getPosId() {
		return source == MSSource.GDT_NATIVE ? AdSourceRegistry.GdtNativeAdIds.getSplashKey() : AdSourceRegistry.NewUserAdIds.getSplashKey();
	}

	@Override
	protected int getAdCount() {
		// Asks for 5 ads, though only the first is shown.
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
		return clicked.get();
	}

	@Override
	public void onMessage(Message message) {
		
	}
}
