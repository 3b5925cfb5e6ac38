/*
 * Base for native ad items that get ads from a shared cache or from a live NativeAD load and hand
 * them to a subclass's NativeAdListener. The constructor fixes the position id, the source
 * (new-user or regular) and the first adId. request() checks the ids and the count, queries the
 * cache when AdSdkManager enabled it and loads live on a miss, then starts reporting and arms a
 * 5-second timeout. Subclasses supply the callback, listener, count and loaded state, and do the
 * reporting and dismissal.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * All instances share one lowest-priority HandlerThread, started by the first constructor.
 */
abstract class BaseAdItem {

    private String posId; // 广点通.AppId或者.PosId

    private final ADStyle style;
    protected final MSSource source;
    protected String adId;

    protected Context context;
    /**
     * Read from AdSdkManager.debugMode once, when this class initializes; a later init does not
     * change it, unlike the live read in the timeout.
     */
    protected static final boolean debugEnabled = AdSdkManager.debugMode;

    private NativeAD nativeAd;
    private static HandlerThread mReportThread;
    private Handler mReportHandler;

    public BaseAdItem(Context context, ADStyle adStyle, boolean isNewUser) {
        this.context = context;

        posId = AdSourceRegistry.GdtNativeAdIds.getDefaultKey();

        if (mReportThread == null) {
            mReportThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
            mReportThread.start();
        }
        mReportHandler = new Handler(mReportThread.getLooper());

        style = adStyle;
        if (isNewUser) {
            source = MSSource.NEW_USER;
        } else {
            source = MSSource.GDT_NATIVE;
        }
        // getPosId runs before any subclass constructor body or field initializer, so an override
        // must not rely on subclass fields.
        adId = getPosId();

        AdLog.debug("GDTNativeAdItem: isNewUser = " + isNewUser + ", mSource = " + source.toString());
    }

    public void request() {
        // Empty ids close the request at once, before any cache query, reporting or timeout is set
        // up.
        if (TextUtils.isEmpty(posId) || TextUtils.isEmpty(adId)) {
            AdLog.debug("the mNativePosID is empty ！ return");
            if (getCallback() != null) {
                getCallback().onAdClosed();
            }
            return;
        }

        int requestCount = getAdCount();
        // Valid counts are 0 to 10. For an out-of-range count no load is attempted, and the
        // callback, if there is one, gets onAdClosed.
        if (requestCount<0 || requestCount>10) { // 错误的请求个数
            if (getCallback() != null) {
                getCallback().onAdClosed();
            }
            return;
        }

        if (AdSdkManager.cacheEnabled) {

            String logStr = ("mssdk_cache_" + style.toString() + "_" + source.toString() + "_query").toLowerCase();
            AdLog.debug(logStr);
            ExternalLogger.log(logStr);

            // Icon requests ask the cache for exactly one ad; the live load still uses getAdCount.
            if (style == ADStyle.STYLE_ICON) {
                requestCount = 1;
            }

            AdCacheController.getInstance().loadFromCache(style, source, requestCount, new CacheListener() {
                @Override
                public void onLoaded(AdDataList ads) {

                    // A null or empty result is handled as a miss, which leads to a live load.
                    if (ads == null || ads.getAds().size() == 0) {
                        onFailed();
                        return;
                    }

                    try {
                        List<NativeADDataRef> datas = new ArrayList<>();
                        for (CacheableAd ad : ads.getAds()) {
                            NativeADDataRef nativeAd = (NativeADDataRef) ad.getData();
                            datas.add(nativeAd);

                            AdLog.debug("title = " + nativeAd.getTitle() + ", des = " + nativeAd.getDesc());
                        }

                        // On a hit, adId becomes the first cached ad's key, replacing the
                        // constructor's value.
                        adId = ads.getAds().get(0).getKey();

                        getListener().onADLoaded(datas);

                        AdLog.debug("GDTNativeAdItem onCacheHit: the number of result is " + ads.getAds().size());

                        String logStr = ("mssdk_cache_" + style.toString() + "_" + source.toString() + "_hit").toLowerCase();
                        ExternalLogger.log(logStr);
                        AdLog.debug(logStr);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailed() {
                    String logStr = ("mssdk_cache_" + style.toString() + "_" + source.toString() + "_miss").toLowerCase();

                    ExternalLogger.log(logStr);
                    AdLog.debug("GDTNativeAdItem onCacheMiss: " + logStr);

                    requestNativeAd();
                }
            });

        } else {
            requestNativeAd();
        }

        startReport();

        // new Handler() binds to the calling thread's Looper, so request needs a thread that has
        // one; after 5000 ms, unless isAdLoaded is true, the item is dismissed and the callback
        // gets onAdClosed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseAdItem.this.isAdLoaded()) {
                    return;
                }

                if (AdSdkManager.debugMode) {
                    Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
                }

                dismiss();

                if (BaseAdItem.this.getCallback() != null) {
                    BaseAdItem.this.getCallback().onAdClosed();
                }
            }
        }, 5000);
    }

    private void requestNativeAd() {
        // The loader is built on the first live load and reused for later ones on this item.
        if (nativeAd == null) {
            nativeAd = new NativeAD(context, posId, adId, getListener());
        }

        nativeAd.loadAD(getAdCount());
        nativeAd.setBrowserType(BrowserType.Default);
        nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
    }

    abstract String getPosId();
    abstract AdLoadCallback getCallback();
    abstract NativeAD.NativeAdListener getListener();
    abstract int getAdCount();
    abstract boolean isAdLoaded();
    abstract void startReport();

    abstract void dismiss();
}
