/*
 * Base class for native ads from the Torch loader. Subclasses supply the position key, the ad
 * count, the callback, a shown flag and showAd, and this class runs the load. loadAd checks the
 * keys and loads from the ad cache or the network. It then posts a 5-second timeout that closes
 * the slot unless the flag is already set. Results go through loaderListener, which keeps the
 * first ad, calls showAd and queues ad-data reports on a shared background thread. touchListener
 * records the touch points that clickListener passes to the ad's click handling.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

abstract class TorchAdItem {
	/**
	 * The last ACTION_DOWN and ACTION_UP positions in view coordinates. They are reused across
	 * touches and stay null until the first touch.
	 */
	protected Point downPoint;
	protected Point upPoint;
	protected TorchNativeAd nativeAd;
	/**
	 * Always TORCH_NATIVE, whatever the value of isNewUser.
	 */
	protected final MSSource source;
	AdLoadCallback callback;
	final String appKey;
	String posId;
	protected final ADStyle style;
	/**
	 * Static, so every instance shares this thread.
	 */
	private static HandlerThread reportThread;
	/**
	 * 用于统计广告数据
	 */
	private Handler reportHandler;

	TorchAdItem(Context context, ADStyle style, boolean isNewUser) {
		this.context = context;
		// All instances share one lowest-priority thread for reporting, started by the first.
		if (reportThread == null) {
			reportThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
			reportThread.start();
		}
		// Each instance gets its own Handler, but all of them run on the shared thread's looper.
		reportHandler = new Handler(reportThread.getLooper());

		this.style = style;
		source = MSSource.TORCH_NATIVE;
		// getPosId is abstract and called from this constructor, so it runs before the subclass
		// constructor body. Implementations must not rely on their own instance fields.
		posId = getPosId();
		appKey = AdSourceRegistry.TorchNativeAdIds.getDefaultKey();

		AdLog.debug("TorchAdItem: isNewUser = " + isNewUser + ", mSource = " + source.toString());
	}

	private Context context;

	private TorchAdLoaderListener<TorchNativeAd> loaderListener = new TorchAdLoaderListener<TorchNativeAd>() {

		@Override
		public void onAdLoadSuccess(List<TorchNativeAd> ads) {
			AdLog.debug("TorchAdItemBanner: onAdLoadSuccess");
			if (ads != null && ads.size() > 0) {
				// The first ad is shown. reportAdData still receives the whole list, including any
				// null first entry.
				nativeAd = ads.get(0);
				if (nativeAd != null) {
					AdLog.debug("adItem = " + nativeAd.getContent());
					showAd();
				}
				reportAdData(ads);
			}
			// onAdLoaded is called only once showAd has put the ad on screen; showAd reports an ad
			// it cannot show, and a null or empty list is left to the timeout.
			if (callback != null && isClicked()) {
				callback.onAdLoaded();
			}
		}

		@Override
		public void onAdLoadFailed(int errorCode, String err) {
			AdLog.debug("onAdLoadFailed: errCode = " + errorCode + ", msg = " + err);
			if (AdSdkManager.appConfig != null) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("errorCode", String.valueOf(errorCode));
				paramMap.put("msg", err);
				// This event uses the msad_ prefix instead of mssdk_, and it carries the error
				// code and message.
				reportEvent("msad_" + source.toString() + "_" + style.toString() + "_loadfailed", paramMap);
			}
			if (callback != null) {
				callback.onAdFailed();
			}
			// The position is marked not loaded only after the callback has been told.
			AdSourceRegistry.markAdStubLoaded(posId, false);
		}
	};

	public void loadAd() {
		// An empty appKey or posId closes the slot at once. Neither a load nor a timeout is
		// started.
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(posId)) {
			AdLog.debug("the mAppKey or mNativePosID is empty, return");
			if (getCallback() != null) {
				getCallback().onAdClosed();
			}
			return;
		}
		int adNum = getAdNum();
		// A requested count outside 0 to 10 is reported to the callback as onAdClosed.
		if (adNum < 0 || adNum > 10) {
			getCallback().onAdClosed();
		}

		if (AdSdkManager.cacheEnabled) {
			loadFromCache();
		} else {
			loadFromNetwork();
		}
		// The request is logged after the load begins, so a cache result may already have been
		// handled by then.
		logRequest();

		// new Handler() binds to the calling thread's looper, so loadAd must be called on a thread
		// that has a Looper, such as the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The timeout acts only if the flag is still unset. For example, once a banner's
				// showAd has set shown, nothing happens. Otherwise, after 5000 ms it logs a
				// timeout, sets the flag and closes the slot.
				if (!isClicked()) {
					AdLog.debug("request timeout, try to dismiss");
					logTimeout();
					setClicked(true);
					if (getCallback() != null) {
						getCallback().onAdClosed();
					}
				}
			}
		}, 5000L);
	}

	/**
	 * 尝试从缓存中加载
	 */
	private void loadFromCache() {
		// The key is built from style and source names and lowercased before it is logged.
		String queryKey = "mssdk_cache_" + style.toString() + "_" + source.toString() + "_query";
		queryKey = queryKey.toLowerCase();
		AdLog.debug(queryKey);
		ExternalLogger.log(queryKey);

		int adNum = getAdNum();
		// The icon style asks the cache for one ad; every other style asks for getAdNum.
		int count = style == ADStyle.STYLE_ICON ? 1 : adNum;
		AdCacheController.getInstance().loadFromCache(style, source, count, new CacheListener() {

			@Override
			public void onLoaded(AdDataList ads) {
				// A null or empty cache result is treated as a miss and falls back to the network.
				if (ads == null || ads.getAds().size() == 0) {
					onFailed();
				} else {
					List<TorchNativeAd> torchAds = new ArrayList<TorchNativeAd>();
					try {
						for (CacheableAd cacheableAd : ads.getAds()) {
							// Cached data is cast to TorchNativeAd. Any exception in this block is
							// caught and printed, and no network load follows.
							TorchNativeAd torchNativeAd = (TorchNativeAd) cacheableAd.getData();
							torchAds.add(torchNativeAd);

							JSONObject content = torchNativeAd.getContent();
							if (content != null) {
								AdLog.debug("title = " + content.optString("title") + ", des = " + content.optString("desc"));
							}
						}
						// Cached ads go through the same listener as a network result, so they are
						// shown and reported the same way.
						loaderListener.onAdLoadSuccess(torchAds);
						String hitKey = "mssdk_cache_" + style.toString() + "_" + MSSource.TORCH_NATIVE.toString() + "_hit";
						hitKey = hitKey.toLowerCase();
						ExternalLogger.log(hitKey);
						AdLog.debug(hitKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed() {
				try {
					String missKey = "mssdk_cache_" + style.toString() + "_" + source.toString() + "_miss";
					missKey = missKey.toLowerCase();
					ExternalLogger.log(missKey);
					AdLog.debug(missKey);
					loadFromNetwork();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadFromNetwork() {
		TorchAdSpace torchAdSpace = new TorchAdSpace(getPosId());
		torchAdSpace.setAdNum(getAdNum());
		TorchNativeAdLoader TorchAdLoader = TorchAd.getNativeAdLoader(context, loaderListener, torchAdSpace);
		// If no loader is returned, the slot closes.
		if (TorchAdLoader != null) {
			TorchAdLoader.loadAds();
		} else {
			getCallback().onAdClosed();
		}
	}

	private void logRequest() {
		ExternalLogger.log("mssdk_request_" + source.toString() + "_" + style.toString() + "_load");
	}

	private void logTimeout() {
		ExternalLogger.log("mssdk_request_" + source.toString() + "_" + style.toString() + "_timeout");
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				if (downPoint == null) {
					downPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
				} else {
					downPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				if (upPoint == null) {
					upPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
				} else {
					upPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
				}
			}
			// Returning false leaves the event unconsumed, so the view's normal click handling
			// still runs.
			return false;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AdLog.debug("mSource = " + source.toString() + "mStyle = " + style.toString() + " click");
			// Clicks before any ad is kept are ignored.
			if (nativeAd != null) {
				// Setting the flag on a click stops the pending timeout from closing the slot.
				setClicked(true);
				// When the context is not an Activity, null is passed as the activity.
				Activity activity = (context instanceof Activity) ? (Activity) context : null;
				nativeAd.onAdClick(activity, v, 3, new ActionCallBack() {

					@Override
					public void onAction(int actType, JSONObject extra) {
						AdLog.debug("------actType = " + actType);
						switch (actType) {
						case 1:
							// 打开落地页
							try {
								String url = extra.getString("path");
								if (!TextUtils.isEmpty(url)) {
									AdLog.debug("path = " + url);
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// FLAG_ACTIVITY_NEW_TASK is needed because the context may not
									// be an Activity.
									context.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 2:
							// Starts a download using appKey and the ad's key. Action types not
							// listed here are ignored.
							DownloadUtils.startDownload(context, appKey, nativeAd.getKey());
							break;
						case -1:
							AdLog.debug("TorchAdItem: TorchAd.TYPE_ERROR");
							break;
						}
					}
				}, downPoint, upPoint);
				if (callback != null) {
					callback.onAdExposed();
				}
				ExternalLogger.log("mssdk_" + source.toString() + "_" + style.toString() + "_clicked");
			}
		}
	};

	abstract void showAd();

	abstract String getPosId();

	abstract int getAdNum();

	abstract AdLoadCallback getCallback();

	abstract boolean isClicked();

	abstract void setClicked(boolean b);

	private void reportAdData(final List<TorchNativeAd> ads) {
		// Nothing is queued without a handler, a thread or a list.
		if (reportHandler == null || reportThread == null || ads == null) {
			return;
		}
		reportHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					for (TorchNativeAd torchAd : ads) {
						// Sends one event per non-null ad, and skips all of them while appConfig
						// is null.
						if (AdSdkManager.appConfig == null || torchAd == null) continue;
						HashMap<String, String> adData = new HashMap<String, String>();
						// 标题
						String title = TorchAdUtils.getElementText(torchAd, TorchElement.TITLE);
						if (!TextUtils.isEmpty(title)) {
							// The title is cut to 14 characters, so a 20-character title keeps its
							// first 14. Descriptions are cut to 30.
							if (title.length() > 14) {
								title = title.substring(0, 14);
							}
							adData.put("title", title);
						}
						// 描述
						String des = TorchAdUtils.getElementText(torchAd, TorchElement.DESC);
						if (!TextUtils.isEmpty(des)) {
							if (des.length() > 30) {
								des = des.substring(0, 30);
							}
							adData.put("des", des);
						}
						// 图片
						String imgUrl = TorchAdUtils.getElementText(torchAd, TorchElement.CONTENT_IMG);
						if (!TextUtils.isEmpty(imgUrl)) {
							// An image URL longer than 128 characters is left out entirely rather
							// than cut.
							if (imgUrl.length() <= 128) {
								adData.put("imgUrl", imgUrl);
							}
						}
						// The event is sent even when all three fields were empty and the map is
						// empty.
						AdSdkManager.appConfig.onEventWithParams("torch_native_ad_data", adData);
						AdLog.debug("adData:" + adData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 上报数据
	 * @param adData
	 */
	private void reportEvent(String event, HashMap<String, String> adData) {
		if (AdSdkManager.appConfig == null || TextUtils.isEmpty(event) || adData == null || adData.size() <= 0) return;
		AdSdkManager.appConfig.onEventWithParams(event, adData);
	}
}
