/*
 * Singleton that gates and tracks SDK-served ads. It initializes the news SDK on first use,
 * decides whether ads may show, and keeps a no-ad period in default preferences. It also turns a
 * completed icon load into a RoundedIconItem for a weakly held callback. Download results can
 * start or extend the no-ad period, which InjectConfig.canShowAd reads back through isNoAdPeriod.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;

import java.lang.ref.WeakReference;

public class NewsStatsManager implements ImageLoadingListener {
    private static final String TAG = NewsStatsManager.class.getSimpleName();

    private static volatile NewsStatsManager instance;
    private final long retryDelay = 500;

    private boolean enabled;
    private String source;
    /**
     * Held weakly, so a registered screen or view is not kept alive by this singleton.
     */
    private WeakReference<Callback> callback;
    private ApullAppItem adItem;
    private String pendingPkg;

    private NewsStatsManager() {
        enabled = true;
        source = null;

        // Runs once, inside the double-checked creation.
        NewsSdkController.getInstance().initSdk();
    }

    public static NewsStatsManager getInstance() {
        if (instance == null) {
            synchronized (NewsStatsManager.class) {
                if (instance == null) {
                    instance = new NewsStatsManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Nothing happens unless an ad item is set and the callback is still reachable.
        if (adItem != null) {
            Callback _callback = null;
            if (callback != null) {
                _callback = callback.get();
            }
            if (_callback != null) {
                RoundedIconItem result = new RoundedIconItem(adItem.app_name, new BitmapDrawable(null, loadedImage));
                // title carries the ad's unique_id rather than display text.
                result.title = adItem.unique_id;
                _callback.onAdLoaded(result);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public boolean canShowAd() {
        // All three checks must pass: the basic permission, the InjectConfig rules (which include
        // the no-ad period), and FeatureFlags.isEnabled(3).
        return PermissionUtils.isPermissionGranted(DockerApplication.getAppContext()) &&
                InjectConfig.getInstance().canShowAd() && FeatureFlags.isEnabled(3);
    }

    public void reportResult(int error, String result) {
        if (Environment2.debug) Log.i(TAG, "download result:" + error);
        switch (error) {
            case 202:
            case 205:
                // Codes 202 and 205 record the time for isNoAdByDownload and extend the general
                // no-ad period by the same 1209600000 ms window. Every code, including these, is
                // still reported below.
                Pref.getDefaultSharedPreferences().edit()
                        .putLong("no_ad_start_time_by_download", System.currentTimeMillis()).apply();
                extendNoAdPeriod(1209600000L);
                break;
        }
        StatReporter.reportEventWithExtra("magicmultiple_apull_ad_" + error, result);
    }

    public static boolean isNoAdByDownload() {
        // With no stored time, the default 0 lies far in the past, so this returns false. abs
        // makes a stored time ahead of now count as inside the window.
        return Math.abs(System.currentTimeMillis() -
                Pref.getDefaultSharedPreferences().getLong("no_ad_start_time_by_download", 0)) <
                1209600000L;
    }

    public synchronized boolean isNoAdPeriod() {
        SharedPreferences sharedPreferences = Pref.getDefaultSharedPreferences();
        long now = System.currentTimeMillis();
        long start = sharedPreferences.getLong("no_ad_start_time", 0);
        long end = sharedPreferences.getLong("no_ad_end_time", 0);

        // Both bounds are strict and default to 0, so with no stored period this returns false.
        return start < now && now < end;
    }

    public synchronized void extendNoAdPeriod(long period) {
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        // This is a reentrant call under the same lock. An active period is lengthened from its
        // end: for example, end = now + 1000 and period 500 give now + 1500. Otherwise a fresh
        // period starts now.
        if (isNoAdPeriod()) {
            // continue prev end time
            long end = sp.getLong("no_ad_end_time", 0);
            sp.edit().putLong("no_ad_end_time", end + period).apply();
        } else {
            // start new no ad period
            long now = System.currentTimeMillis();
            sp.edit()
                    .putLong("no_ad_start_time", now)
                    .putLong("no_ad_end_time", now + period)
                    .apply();
        }
        // 重新设置设置免通知广告
        Pref.getDefaultSharedPreferences().edit().putBoolean("set_no_ad_service", false).apply();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A package the SDK downloaded has been installed; the embed list offers to open it.
     */
    public void reportInstalled(String packageName) {
        // Only the latest package is kept, so a second install before getPendingPkg is read
        // replaces the first.
        pendingPkg = packageName;
    }

    public String getPendingPkg() {
        return pendingPkg;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public interface Callback {
        void onAdLoaded(RoundedIconItem item);
    }
}
