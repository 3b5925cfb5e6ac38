/*
 * Serves cached native ads on request and refills the shared MemoryCache over Wi-Fi.
 * setCacheConfig stores the configured style and source pairs and registers a Wi-Fi receiver; each
 * connect event schedules initCache three seconds later, which queues a loader on the single
 * worker thread for every pair holding six ads or fewer. loadFromCache pops up to the requested
 * number of ads for one pair and calls the listener. When it got none, or fewer than asked, while
 * on Wi-Fi, it also queues another loader for that pair.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdCacheController {
  /**
   * Created lazily by getInstance with double-checked locking; volatile lets other threads see the
   * fully built object.
   */
  private static volatile AdCacheController instance = null;

  private AdCacheConfig cacheConfig;
  private MemoryCache memoryCache = MemoryCache.getInstance();

  /**
   * One thread, so loader tasks run one at a time in the order they were queued.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(1);
  private HashMap<String, Object> extras = new HashMap<>();

  /**
   * Built when the instance is created, so AdSdkManager.appContext must be set before the first
   * getInstance call; refreshRunnable therefore runs on the main thread.
   */
  private Handler handler = new Handler(AdSdkManager.appContext.getMainLooper());

  private AdCacheController() {
  }

  public static AdCacheController getInstance() {
    if (instance == null) {
      synchronized (AdCacheController.class) {
        if (instance == null) {
          instance = new AdCacheController();
        }
      }
    }

    return instance;
  }

  /**
   * Keeps the config and registers the Wi-Fi receiver that drives initCache.
   */
  public void setCacheConfig(AdCacheConfig cacheConfig) {
    if (instance != null) {
      instance.cacheConfig = cacheConfig;
      instance.registerWifiReceiver();
    }
  }

  /**
   * Checks run in order: a null listener is only logged. Then a disabled cache, a null config, a
   * null style or source (empty key), number <= 0 and a pair absent from the config each end in
   * onFailed. Exceptions are printed and swallowed.
   */
  public void loadFromCache(ADStyle style, MSSource source, int number, CacheListener listener) {
    try {
      if (listener == null) {
        Log.e("MS_AD_PLUGIN", "The listener cannot be null !");
        return;
      }

      if (!AdSdkManager.cacheEnabled || cacheConfig == null) {
        AdLog.debug("The cache config is null or cache is not enable");
        listener.onFailed();
        return;
      }

      String key = buildKey(style, source);
      if (TextUtils.isEmpty(key) || number <= 0) {
        AdLog.debug("Please check the params");
        listener.onFailed();
        return;
      }

      if (!isCached(style, source)) {
        AdLog.debug("Sorry, not in cache config list. style = " + style + ", source = " + source);
        listener.onFailed();
        return;
      }

      // pop removes what it returns and also drops invalid entries, so asking for 3 from [invalid,
      // a, b] returns [a, b] and leaves the list empty.
      AdDataList dataList = memoryCache.pop(key, number);

      AdLog.debug("ADCacheController: read style = " + style.toString() + ", source = " + source.toString() + ", number = " + number);

      // 如果dataList里数据为空的情况
      if (dataList == null || dataList.getAds().size() == 0) {
        listener.onFailed();

        if (NetworkUtils2.isWifiConnected(AdSdkManager.appContext)) {
          // createLoader yields null for a source with no loader, and
          // ExecutorService.execute(null) throws NullPointerException, which the outer catch
          // prints after onFailed has been called.
          executor.execute(CacheLoaderFactory.createLoader(style, source));
          AdLog.debug("get not cache, refuel the cache");
          ExternalLogger.log(("mssdk_cache_" + style.toString() + "_" + source.toString() + "_request").toLowerCase());
        }
      } else {
        listener.onLoaded(dataList);
        // Partial hit: the listener already has the ads; for example, asking for 3 and getting 2
        // while on Wi-Fi queues one loader for the pair.
        if (dataList.getAds().size() < number && NetworkUtils2.isWifiConnected(AdSdkManager.appContext)) {
          executor.execute(CacheLoaderFactory.createLoader(style, source));
          AdLog.debug("The the is not match, refuel the cache");
          ExternalLogger.log(("mssdk_cache_" + style.toString() + "_" + source.toString() + "_request").toLowerCase());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same key format MemoryCache.saveAd builds: style and source toString joined by an underscore;
   * empty when either is null.
   */
  private String buildKey(ADStyle style, MSSource source) {
    if (style == null || source == null) {
      return "";
    }

    return style.toString() + "_" + source.toString();
  }

  private void initCache() {
    // Runs on the main thread through refreshRunnable; it does nothing off Wi-Fi or when the
    // config has no item list.
    if (!NetworkUtils2.isWifiConnected(AdSdkManager.appContext) || cacheConfig.getItems() == null) {
      return;
    }
    AdLog.debug("ADCacheController: initCache");
    for (AdCacheConfig.CacheItem item : cacheConfig.getItems()) {
      String key = buildKey(item.style, item.source);
      // Pairs holding more than six ads are skipped; with exactly six, a loader still starts.
      if (memoryCache.size(key) > 6) {
        AdLog.debug("should not do init");
        continue;
      }

      Runnable loader = CacheLoaderFactory.createLoader(item.style, item.source);
      executor.execute(loader);
      ExternalLogger.log(("mssdk_cache_" + item.style.toString() + "_" + item.source.toString() + "_request").toLowerCase());
    }
  }

  private void registerWifiReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    AdSdkManager.appContext.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Parcelable parcelableExtra = intent
            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        NetworkInfo networkInfo = null;
        if (parcelableExtra != null) {
          networkInfo = (NetworkInfo) parcelableExtra;
        }
        if (networkInfo != null) {
          NetworkInfo.State state = networkInfo.getState();
          boolean isConnected = state == NetworkInfo.State.CONNECTED;
          if (isConnected) {
            AdLog.debug("wifi state change");
            // Removing before posting collapses a burst of connect broadcasts into one initCache
            // run, three seconds after the last one.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 3000);
          }
        }
      }
    }, intentFilter);
  }

  /**
   * Compares the enum constants by identity, so a pair counts only when that exact style and
   * source sit together in one config item.
   */
  private boolean isCached(ADStyle style, MSSource source) {
    if (cacheConfig != null && cacheConfig.getItems() != null) {
      for (AdCacheConfig.CacheItem item : cacheConfig.getItems()) {
        if (item.source == source && style == item.style) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Called by MemoryCache.pop for every entry it removes, valid or not; entries without a key are
   * not reported.
   */
  static void trackAd(CacheableAd ad) {
    if (ad == null || TextUtils.isEmpty(ad.getKey())) {
      return;
    }
    AdSourceRegistry.markAdStubLoaded(ad.getKey(), false);
  }

  /**
   * Kept as a field so removeCallbacks can find the same instance that postDelayed queued.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      initCache();
    }
  };
}
