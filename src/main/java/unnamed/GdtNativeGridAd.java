/*
 * Loads a batch of native ads for a grid slot and keeps them for later use; it does not bind any
 * views itself. The constructor rejects any container that is not a GridView. onADLoaded replaces
 * the stored list with the whole result, marks the position loaded and notifies the callback.
 * onNoAD reports the failure and logs the error code. isAdLoaded is true while the stored list is
 * non-empty.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.ColorStyle;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GdtNativeGridAd extends BaseAdItem {
	private AdLoadCallback callback;

	private AQuery query;

	private ViewGroup container;

	public GdtNativeGridAd(Context context, ViewGroup container, AdLoadCallback callback, boolean isNewUser) {
		super(context, ADStyle.STYLE_GRID, isNewUser);
		// The check runs at construction, so a wrong container type throws a RuntimeException
		// before any load starts.
		if (!(container instanceof GridView)) {
			throw new RuntimeException("the bind view must be GridView!");
		}
		this.container = container;
		this.query = new AQuery(container);
		// The list is assigned here. Its field declaration below has no initializer, so this value
		// stands.
		this.ads = new ArrayList<NativeADDataRef>();
		this.callback = callback;
		this.colorStyle = ColorStyle.STYLE_WHITE;
	}

	private NativeAD.NativeAdListener adListener = new NativeAD.NativeAdListener() {

		@Override
		public void onADLoaded(List<NativeADDataRef> adList) {
			if (debugEnabled && adList != null && adList.size() > 0) {
				Log.d("MS_AD_PLUGIN", "成功加载广告, list size = " + adList.size());
			}

			if (adList == null || adList.size() == 0) {
				// A null or empty result closes the slot. Because the list is not cleared on this
				// path, an earlier result stays in place.
				callback.onAdClosed();
			} else {
				// Clearing before adding leaves exactly the latest result. For example, a request
				// for 10 that returns 7 leaves 7 entries.
				ads.clear();
				ads.addAll(adList);
				AdSourceRegistry.markAdStubLoaded(getPosId(), true);
				ExternalLogger.log("mssdk_" + source.toString() + "_" + ADStyle.STYLE_GRID.toString() + "_show");
				if (callback != null) {
					callback.onAdLoaded();
				}
			}
		}

		@Override
		public void onNoAD(int errorCode) {
			if (debugEnabled) {
				Log.d("MS_AD_PLUGIN", "广告加载失败: " + errorCode);
			}
			// A load failure is reported to the callback as failed, as the other ad types do. The
			// position is still marked not loaded.
			callback.onAdFailed();
			AdSourceRegistry.markAdStubLoaded(getPosId(), false);
			if (AdSdkManager.appConfig != null) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("errorCode", String.valueOf(errorCode));
				// The event name uses the source's own name, whichever source that is.
				AdSdkManager.appConfig.onEventWithParams("mssdk_" + source.toString() + "_" + ADStyle.STYLE_GRID.toString() + "_loadfailed", paramMap);
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef adData) {
		}

		// Per-ad errors are only logged when debugging is on; the callback is not told.
		@Override
		public void onADError(NativeADDataRef adData, int errorCode) {
			if (debugEnabled) {
				Log.d("MS_AD_PLUGIN", "广告加载失败: " + errorCode);
			}
		}
	};

	private ArrayList<NativeADDataRef> ads;
	private ColorStyle colorStyle;

	@Override
	void startReport() {
		ExternalLogger.log("mssdk_request_gdt_native_grid");
	}

	@Override
	void dismiss() {
		ExternalLogger.log("mssdk_request_gdt_native_grid_timeout");
	}

	@Override
	protected String getPosId() {
		return source == MSSource.GDT_NATIVE ? AdSourceRegistry.GdtNativeAdIds.getGridKey() : AdSourceRegistry.NewUserAdIds.getGridKey();
	}

	@Override
	protected int getAdCount() {
		// Asks for up to 10 ads per load, and all of them are kept.
		return 10;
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
		return !ads.isEmpty();
	}

}
