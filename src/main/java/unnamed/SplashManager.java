/*
 * Keeps one app-wide instance that fetches splash ads for slots 903 and 904 through AdRepository,
 * and only under a Chinese locale. Fetches repeat every 4 hours through fetchRunnable. They are
 * also restarted on screen-on if more than 4 hours have passed since the last such restart.
 * getOneSplash hands out a slot's cached record only if at least 30 minutes have passed since
 * markShown last stamped that slot. Clicks and skips are forwarded to AdRepository.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

public final class SplashManager {
	
	private static final String TAG = (Environment2.debug) ? "SplashManager"
			: SplashManager.class.getSimpleName();
	/**
	 * Equals 14,400,000 ms.
	 */
	private static final long AD_INTERVAL = 4 * 60 * 60 * 1000; // 4小时
	
	private static SplashManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Stored as an elapsedRealtime value; 0 means no screen-on has been seen yet.
	 */
	private long lastRefetchTime = 0;
    
    /**
     * Reposts itself through startAutoFetch, giving a fetch every 4 hours.
     */
    private final Runnable fetchRunnable = new Runnable() {
		@Override
		public void run() {
			if (Environment2.debug) {
				Log.d(TAG, "adnew:request Splash AD task");
			}
            startAutoFetch();
		}
	};
    
	private final Context appContext;
    private final AdPositionKey adKey;
    private final AdRepository adRepository;
    private final SparseArray<AdSlot> slots;
    
	private SplashManager() {
		appContext = DockerApplication.getAppContext();
		
		adKey = new AdPositionKey("mobilesafe", "commercial", "splash.sdk", "", "", null);
		
		adRepository = new AdRepository();
		
        slots = new SparseArray<>(2);
        slots.put(903, new AdSlot(903));
        slots.put(904, new AdSlot(904));
		
		// 亮屏时重新拉取广告
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);

		// Registered on the application context, so it stays active as long as the process holds
		// this singleton.
		appContext.registerReceiver(new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					refetchOnScreenOn();
				}
			}
		}, filter);
	}
	
	public static SplashManager getInstance() {
		// The class lock ensures only one instance is built, even on concurrent first calls.
		synchronized (SplashManager.class) {
			if (instance == null) {
				instance = new SplashManager();
			}
			return instance;
		}
	}
	
	private void refetchOnScreenOn() {
		if (!SupportUtils.isChineseLocale(appContext)) {
			return;
		}
		
		if (Environment2.debug) {
			Log.d(TAG, "adnew:refetchSplashAd when screen off");
		}
		long currentTime = SystemClock.elapsedRealtime();
		// The first screen-on only records the time. A refetch needs a later screen-on more than 4
		// hours after that.
		if (lastRefetchTime == 0) {
			lastRefetchTime = currentTime;
		}

		// 间隔大于4小时才拉取广告
		if (currentTime - lastRefetchTime > AD_INTERVAL) {
			if(Environment2.debug){
				Log.d(TAG, "refetchAd when screen off");
			}
			lastRefetchTime = currentTime;
			if (handler != null) {
				// Dropping the pending runnable restarts the 4-hour cycle from now instead of
				// running two chains.
				handler.removeCallbacks(fetchRunnable);
                startAutoFetch();
			}
		}
	}
	
	private void startAutoFetch() {
		if (!SupportUtils.isChineseLocale(appContext)) {
			return;
		}
		
		if (Environment2.debug) {
			Log.d(TAG, "startAutoFetch(), interval = 4 hours");
		}
	
        // This fetches now and queues fetchRunnable, which calls back here to form the loop. The
        // locale check ends the loop if the locale changes.
        fetchData();
		
		// 4小时检查一次，输入参数为延迟时间
		handler.postDelayed(fetchRunnable, AD_INTERVAL);
    }
	
	public void fetchData() {
		if (Environment2.debug) {
			Log.d(TAG, "fetchData()");
		}
		
        for (int i = 0; i < slots.size(); i++) {
            AdSlot slot = slots.valueAt(i);
            adRepository.fetchAds(appContext, slot);
        }
	}

    public AdReportData getOneSplash(int slotId) {
        AdReportData record = null;
        // Returns null under a non-Chinese locale, within 30 minutes of the last show, or for an
        // unknown slot id.
        if (SupportUtils.isChineseLocale(appContext) && isIntervalPassed(slotId)) {
            AdSlot slot = slots.get(slotId);
            if (slot != null) {
                record = adRepository.loadRecord(appContext, slot);
            }
            if (Environment2.debug) {
                Log.d(TAG, "getOneSplash(): record = " + record);
            }
        }
        return record;
    }
	
	private boolean isIntervalPassed(int slotId) {
		// -1 means the slot has never shown, which gives a huge delta that passes.
		long lastTime = Pref.getDefaultSharedPreferences().getLong("splash_last_show_ts" + slotId, -1);

		// 两次展示间隔至少30分钟
		final long interval = 30 * 60 * 1000;
		// abs also blocks when the clock moved back; a last show 10 minutes in the future gives
		// delta 10 minutes, which blocks.
		final long delta = Math.abs(System.currentTimeMillis() - lastTime);
		if (delta < interval) {
			return false;
		}

		return true;
	}
	
	public void onSplashClicked(AdReportData record) {
		if (Environment2.debug) {
			Log.i(TAG, "ad-new: click splash ads,can jump" + ((record != null) && record.canJump));
		}
		// Only records marked canJump have their click reported.
		if ((record != null) && record.canJump) {
			if (Environment2.debug) {
				Log.i(TAG, "ad-new: click splash ads record " + record);
			}
			adRepository.reportClick(appContext, record);
		}
	}
	
	public void markShown(AdReportData record) {
		if (record != null) {
			if (Environment2.debug) {
				Log.i(TAG, "markShown() record: " + record);
			}
            adRepository.reportShown(appContext, record.slot, record);
			long timestamp = System.currentTimeMillis();
			// The key is per slot, e.g. slot 903 is stored under splash_last_show_ts903.
			Pref.getDefaultSharedPreferences().edit().putLong("splash_last_show_ts" + record.slot.getSlotId(), timestamp).apply();
		}
	}

	public void markSkip(AdReportData record) {
		if (record != null) {
			if (Environment2.debug) {
				Log.i(TAG, "markSkip() record: " + record);
			}
            adRepository.reportSkip(appContext, record);
		}
	}
}
