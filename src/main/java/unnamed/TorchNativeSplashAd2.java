/*
 * Shows one Torch native ad as a full-screen splash inside a caller-supplied container and reports
 * its progress to a SplashListener. The constructor builds the image views, starts a load (from
 * the ad cache when caching is enabled, otherwise from the network loader) and arms a timeout.
 * onAdLoadSuccess takes the first ad and binds its image, then showAd puts this view in the
 * container, cancels the timeout and starts a countdown that ends in onAdDismiss. Touch and click
 * listeners record tap points and forward clicks to the ad, which may open a URL or start an app
 * download. mClicked is shared by click, skip, timeout and countdown, so a late ad is dropped and
 * the timeout dismisses only if none of the others ran first; ad text is reported once on a
 * low-priority HandlerThread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.androidquery.AQuery;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TorchNativeSplashAd2 extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>,
		SplashView2, MessageCallback {
	private static final boolean debug = AdSdkManager.debugMode;
	/**
	 * Taken from the registry's default key rather than the posID argument; it is passed only to
	 * DownloadUtils.startDownload, while ad requests use posID.
	 */
	private String mPosId;
	private Context mContext;
	private SplashListener mListener;
	private HandlerThread mReportThread;
	private Handler mReportHandler;

	private ViewGroup mContainer;
	private ImageView mBigImage;
	private ImageView mLogoImage;
	private View mSkipView;
	private TorchNativeAdLoader mAdLoader;
	private AQuery mQuery;
	/**
	 * Set by mTouchListener from the latest ACTION_DOWN and ACTION_UP on the big image, and passed
	 * to onAdClick; both stay null until the first touch.
	 */
	private Point mDownPoint;
	private Point mUpPoint;
	/**
	 * Marks that the splash is finished or was tapped: set by a click, skip, timeout or countdown
	 * end, and read by onAdLoadSuccess and the timeout.
	 */
	private AtomicBoolean mClicked = new AtomicBoolean(false);
	private boolean mDismissed;
	/**
	 * Milliseconds before an unloaded splash is dismissed; zero is replaced by 10000 in init.
	 */
	private int mTimeout;
	private TorchNativeAd mNativeAd;

	public TorchNativeSplashAd2(Context context, ViewGroup container, View skipView, String posID,
			SplashListener listener, int timeout) {
		super(context);
		if (debug) {
			Log.d("MS_AD_PLUGIN", "TorchNativeSplashAd:");
		}
		// If the registry has no default key, construction stops here together with the
		// invalid-argument case.
		mPosId = AdSourceRegistry.TorchNativeAdIds.getDefaultKey();
		// On this early return nothing is built: mAdLoader, the views and the report thread stay
		// null, and no timeout is posted.
		if (context == null || container == null || skipView == null || TextUtils.isEmpty(posID)
				|| TextUtils.isEmpty(mPosId)) {
			Log.e("MS_AD_PLUGIN", "please check the params context|container|skipView");
			return;
		}
		TorchAdSpace adSpace = new TorchAdSpace(posID);
		adSpace.setAdNum(1);
		// The loader must exist before init, since init calls loadAd, which may call
		// mAdLoader.loadAds at once.
		mAdLoader = TorchAd.getNativeAdLoader(context, this, adSpace);
		init(context, container, skipView, listener, timeout);

		// 上报广告数据
		mReportThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
		mReportThread.start();
		// The report thread is created after init, so reportAdData skips the report if the ad
		// arrives synchronously during loadAd, because mReportHandler is still null then.
		mReportHandler = new Handler(mReportThread.getLooper());
	}

	/**
	 * Field initializers such as mWeakHandler and the runnables run before the constructor body,
	 * so they are ready here even though they are declared further down.
	 */
	private void init(Context context, ViewGroup container, View skipView, SplashListener listener, int timeout) {
		mContext = context;
		mContainer = container;
		mSkipView = skipView;
		mListener = listener;
		mTimeout = timeout;
		mDismissed = false;
		initViews();
		if (debug) {
			Log.d("MS_AD_PLUGIN", "init:");
		}
		mQuery = new AQuery(this);
		loadAd();
		int rtm = mTimeout;
		if (rtm == 0) {
			rtm = 10 * 1000;// 默认为10s
		}
		// This timeout only dismisses while mClicked is false; showAd cancels it once the ad is
		// on screen.
		mWeakHandler.postDelayed(mTimeoutRunnable, rtm);
	}

	private void initViews() {
		mBigImage = new ImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBigImage.setLayoutParams(params);
		// An id is set so that AQuery can find this view again through mQuery.id(...) in
		// onAdLoadSuccess.
		mBigImage.setId(IdGenerator.nextId());
		mBigImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mBigImage);

		mLogoImage = new ImageView(mContext);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLogoImage.setLayoutParams(params1);
		// The logo bitmap is decoded from an embedded string; if decoding fails or returns null,
		// the logo view is still added but stays empty.
		try {
			Bitmap bitmap = ImageDecoder
					.decode("iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\nvb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\nAADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\nvZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\nHYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\nsT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\nj25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\nwQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\nQ3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\nBT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==");
			if (bitmap != null) {
				mLogoImage.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		addView(mLogoImage);
	}

	/**
	 * 请求广告数据
	 */
	private void loadAd() {
		if (AdSdkManager.debugMode) {
			Log.d("MS_AD_PLUGIN", "loadAD: mContainer = " + mContainer);
		}

		// With caching on, the cache is tried first, and its failure path falls back to the
		// network loader, so at most one of the two sources supplies the ad.
		if (AdSdkManager.cacheEnabled) {
			final String lowercase = ("mssdk_cache_" + ADStyle.STYLE_SPLASH.toString() + "_"
					+ MSSource.TORCH_NATIVE.toString() + "_query").toLowerCase();
			ExternalLogger.log(lowercase);
			AdLog.debug(lowercase);
			AdCacheController.getInstance().loadFromCache(ADStyle.STYLE_SPLASH, MSSource.TORCH_NATIVE, 1,
					new CacheListener() {
						@Override
						public void onLoaded(AdDataList adDataList) {
							// An empty or null cache result counts as a miss and goes to the
							// network loader.
							if ((adDataList == null) || (adDataList.getAds().size() == 0)) {
								onFailed();
								return;
							}
							try {
								ArrayList<TorchNativeAd> nativeAds = new ArrayList<>();
								for (CacheableAd ca : adDataList.getAds()) {
									// Every cached entry is cast to TorchNativeAd; any other type
									// throws, the catch logs it and falls back to the network loader.
									TorchNativeAd nativeAd = (TorchNativeAd) ca.getData();
									nativeAds.add(nativeAd);
									AdLog.debug("title = " + nativeAd.getContent().getString("title") + ", des = "
											+ nativeAd.getContent().getString("desc"));
								}
								onAdLoadSuccess(nativeAds);
								String lowercase = ("mssdk_cache_" + ADStyle.STYLE_SPLASH.toString() + "_"
										+ MSSource.TORCH_NATIVE.toString() + "_hit").toLowerCase();
								ExternalLogger.log(lowercase);
								AdLog.debug(lowercase);
							} catch (Exception e) {
								e.printStackTrace();
								onFailed();
							}
						}

						@Override
						public void onFailed() {
							// Logs "..._miss" after starting the network request; the request's
							// result comes back through onAdLoadSuccess or onAdLoadFailed on this
							// object.
							mAdLoader.loadAds();
							String lowercase = ("mssdk_cache_" + ADStyle.STYLE_SPLASH.toString() + "_"
									+ MSSource.TORCH_NATIVE.toString() + "_miss").toLowerCase();
							ExternalLogger.log(lowercase);
							AdLog.debug(lowercase);
						}
					});
		} else {
			mAdLoader.loadAds();
		}
		ExternalLogger.log("torch_native_splash_load_ad");
	}

	/**
	 * 将广告内容显示在界面上
	 */
	public void showAd() {
		AdLog.debug("showAD: mBigIV.getId() = " + mBigImage.getId());
		// The view fills its container; removeAllViews clears anything the caller had placed there
		// before the splash is attached.
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContainer.removeAllViews();
		mContainer.addView(this);

		mBigImage.setOnTouchListener(mTouchListener);
		mBigImage.setOnClickListener(mClickListener);
		// Once the ad is on screen, the countdown takes over from the timeout in deciding when to
		// dismiss.
		mWeakHandler.removeCallbacks(mTimeoutRunnable);
		mSkipView.setVisibility(View.VISIBLE);
		// Skip stops the countdown, dismisses and sets mClicked; with no listener it does nothing.
		mSkipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mWeakHandler.removeCallbacks(mCountdownRunnable);
					mListener.onAdDismiss();
					mClicked.set(true);
					ExternalLogger.log("torch_native_splash_skip");
				}
			}
		});

		if (mListener != null) {
			mListener.onAdLoaded(MSSource.TORCH_NATIVE);
		}
		// A zero delay runs the first tick on the handler's next pass, so onCountdown(4000) is
		// reported after onAdLoaded rather than before it.
		mWeakHandler.postDelayed(mCountdownRunnable, 0);
		ExternalLogger.log("torch_native_splash_show_ad");
	}

	/**
	 * 上报广告信息
	 */
	private void reportAdData() {
		// Skipped when the report thread was never created or has already quit, or when no ad is
		// loaded.
		if ((mReportHandler == null) || (mReportThread == null) || (mNativeAd == null)) {
			return;
		}
		mReportHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (AdSdkManager.appConfig == null) {
						return;
					}
					if (mNativeAd == null) {
						return;
					}

					HashMap<String, String> adData = new HashMap<String, String>();
					JSONObject adInfo = mNativeAd.getContent();
					if (adInfo == null) {
						return;
					}

					// JSONObject.getString throws when a key is absent; the catch below then
					// abandons the whole report, so no event is sent.
					String title = adInfo.getString("title");
					if (title != null) {
						// Long text is cut to its first characters, e.g. a 20-character title is
						// sent as its first 14, and a 45-character description as its first 30.
						if (title.length() > 14) {
							title = title.substring(0, 14);
						}
						adData.put("title", title);
					}
					String des = adInfo.getString("desc");
					if (des != null) {
						if (des.length() > 30) {
							des = des.substring(0, 30);
						}
						adData.put("des", des);
					}
					String imgUrl = adInfo.getString("contentimg");
					if (imgUrl != null && des != null && des.length() <= 128) {
						adData.put("imgUrl", imgUrl);
					}
					AdSdkManager.appConfig.onEventWithParams("torch_native_splash_ad_data", adData);
					AdLog.debug("adData:" + adData);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The thread quits after this one task whatever the outcome, so each instance
					// reports at most once.
					mReportThread.quit();
				}
			}
		});
	}

	@Override
	public void onAdLoadSuccess(List<TorchNativeAd> ads) {
		// Only the first ad is used; an empty list is dropped silently, with no failure callback
		// and the timeout still pending. An ad arriving after the timeout dismissed is dropped too.
		if ((ads == null) || (ads.size() == 0) || mClicked.get()) {
			return;
		}

		// Setting mNativeAd makes isLoaded return true, and reportAdData and the click listeners
		// use it from here on.
		mNativeAd = ads.get(0);
		JSONObject adInfo = mNativeAd.getContent();
		AdLog.debug("TorchNativeSplashAd: adInfo = " + adInfo.toString());

		try {
			// Loads the ad's content image into the big image view with memory caching off and
			// file caching on.
			mQuery.id(mBigImage.getId()).image(adInfo.getString("contentimg"), false, true)
					.clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mContext instanceof Activity) {
								mNativeAd.onAdClick((Activity) mContext, TorchNativeSplashAd2.this, mDownPoint,
										mUpPoint);
							} else {
								mNativeAd.onAdClick(null, TorchNativeSplashAd2.this, mDownPoint, mUpPoint);
							}
							if (mListener != null) {
								mListener.onAdShow();
							}
							ExternalLogger.log("torch_native_splash_click");
						}
					});
			// The order matters: showAd attaches the view and cancels the timeout before the ad is
			// told it was shown and the report is queued.
			showAd();
			mNativeAd.onAdShowed(this);
			reportAdData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mDownPoint == null) {
					mDownPoint = new Point((int) event.getX(), (int) event.getY());
				} else {
					mDownPoint.set((int) event.getX(), (int) event.getY());
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mUpPoint == null) {
					mUpPoint = new Point((int) event.getX(), (int) event.getY());
				} else {
					mUpPoint.set((int) event.getX(), (int) event.getY());
				}
			}
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the points are recorded.
			return false;
		}
	};

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Setting the flag first means a pending timeout will not dismiss the splash while the
			// click is being handled.
			mClicked.set(true);
			Activity activity = (mContext instanceof Activity) ? (Activity) mContext : null;
			// The listener reports the result through actType; the -1, 1 and 2 cases are handled,
			// and any other value is ignored.
			mNativeAd.onAdClick(activity, v, 3, new ActionCallBack() {
				@Override
				public void onAction(int actType, JSONObject ext) {
					AdLog.debug("------actType = " + actType);
					switch (actType) {
					case -1: // error
						AdLog.debug("TorchAdItemSplash: TorchAd.TYPE_ERROR");
						break;
					case 1: // open url
						try {
							String url = ext.getString("path");
							if (!TextUtils.isEmpty(url)) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								// NEW_TASK is needed because mContext may not be an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2: // app download
						// On a connected Wi-Fi network the download starts without asking.
						if (NetworkUtils2.isNetworkConnected(mContext) && NetworkUtils2.isWifiConnected(mContext)) {
							DownloadUtils.startDownload(mContext, mPosId, mNativeAd.getKey());
							ExternalLogger.log("torch_native_splash_download");
						} else if (mNativeAd.getAPPStatus() != 1) {
							showDownloadDialog();
						}
						break;
					}
				}
			}, mDownPoint, mUpPoint);
			if (mListener != null) {
				mListener.onAdShow();
			}
			ExternalLogger.log("mssdk_" + MSSource.TORCH_NATIVE.toString() + "_" + ADStyle.STYLE_SPLASH.toString()
					+ "_clicked");
		}
	};

	/**
	 * A failed load cancels the timeout, so after onNoAd the listener gets no onAdDismiss from
	 * this view.
	 */
	@Override
	public void onAdLoadFailed(int errCode, String msg) {
		// onNoAd is sent even if a splash was already shown or dismissed, since this path does not
		// check mClicked.
		if (mListener != null) {
			mListener.onNoAd(errCode);
		}
		if (mWeakHandler != null) {
			mWeakHandler.removeCallbacks(mTimeoutRunnable);
		}
		if (mReportThread != null) {
			mReportThread.quit();
		}
		ExternalLogger.log("torch_native_splash_request_failed");
		if (debug) {
			Log.d("MS_AD_PLUGIN", "errCode = " + errCode + ", msg = " + msg);
		}
	}

	/**
	 * The report thread is quit first, so an ad that loads after the timeout is not reported.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (mReportThread != null) {
				mReportThread.quit();
			}
			if (!mClicked.get()) {
				if (debug) {
					Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
				}
				mClicked.set(true);
				if (mListener != null) {
					mListener.onAdDismiss();
				}
			}
		}
	};

	@Override
	public boolean isLoaded() {
		// Stays false when the ad list was empty or arrived after the splash had finished.
		return mNativeAd != null;
	}

	/**
	 * Starting at 4, the countdown reports 4000, 3000, 2000, 1000 and 0 one second apart, then
	 * dismisses on the sixth run, about five seconds after showAd.
	 */
	private int mCountdown = 4;
	/**
	 * The weak handler holds this view weakly; the timeout and countdown runnables are posted and
	 * cancelled through it.
	 */
	private WeakHandlers.WeakCallbackHandler<TorchNativeSplashAd2> mWeakHandler = new WeakHandlers.WeakCallbackHandler<TorchNativeSplashAd2>(this);

	private Runnable mCountdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCountdown >= 0) {
				if (mListener != null) {
					mListener.onCountdown(mCountdown * 1000);
				}
				mCountdown--;
				mWeakHandler.postDelayed(mCountdownRunnable, 1000);
			} else if (mListener != null) {
				mClicked.set(true);
				mListener.onAdDismiss();
			}
		}
	};

	@Override
	public void onMessage(Message msg) {
	}

	/**
	 * The dialog text is a fixed mobile-network warning; confirming starts the same download as
	 * the Wi-Fi path, and cancelling only closes the dialog.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("温馨提示");
		builder.setMessage("当前为4G网络，开始下载应用？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadUtils.startDownload(mContext, mPosId, mNativeAd.getKey());
				ExternalLogger.log("torch_native_splash_download");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		// A dialog created from a non-Activity context has no window token to attach to, so it is
		// given the system-alert window type instead.
		if (!(mContext instanceof Activity)) {
			if (dialog.getWindow() != null) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}
		dialog.show();
	}
}
