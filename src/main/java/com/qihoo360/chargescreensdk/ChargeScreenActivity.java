/*
 * Hosts the charge screen while it is shown, and starts and tears down the shared registries
 * around its lifetime. onCreate does the cheap setup, inflates the layout and applies the
 * wallpaper background. It then defers news, weather, keyguard and telephony setup by 200 ms to
 * initLater. Through the listener interfaces, the activity closes itself on message 1, on a
 * screen-finish event, on a locked keyguard or on call event 1. onDestroy releases everything
 * onCreate and initLater set up, in roughly reverse order. It also reports lifecycle statistics by
 * event number along the way.
 */
package com.qihoo360.chargescreensdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo360.chargescreensdk.control.GlobalManagerLocal;

import unnamed.ResourceIds4;
import unnamed.ActionManager;
import unnamed.BatteryRegistry;
import unnamed.KeyguardHelper;
import unnamed.NewsRegistry;
import unnamed.TelephonyMonitor;
import unnamed.StatisticsReporter;
import unnamed.ScreenRegistry;
import unnamed.TimeWeatherRegistry;
import unnamed.FrameConfig;
import unnamed.MessageCallback;
import unnamed.PhoneEventListener;
import unnamed.ScreenStateCallback;
import unnamed.FrameResources;
import unnamed.ChargeScreenSettings;
import unnamed.DateTimeUtils;
import unnamed.KeepAliveUtils;
import unnamed.Logger4;
import unnamed.ChargeCondition;
import unnamed.WindowHelper;
import unnamed.WallpaperHelper;

public class ChargeScreenActivity extends Activity implements MessageCallback, PhoneEventListener, ScreenStateCallback {

    private static final String tag = ChargeScreenActivity.class.getSimpleName();

    /**
     * Static, so it holds the start time of the most recent onCreate in the process; onPause
     * measures the visible time from it.
     */
    private static long launchTime = 0;
    private View viewPager = null;
    /**
     * Created on the thread that builds the activity, so the deferred initLater runs on that same
     * looper; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Set by initLater so that a second run is skipped and onResume knows whether the deferred
     * registries exist yet.
     */
    private boolean initialized = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Logger4.logDebug("TESTLAUNCHTIME", "start    -----------> [" + DateTimeUtils.formatTimestamp(System.currentTimeMillis()) + "]");
        super.onCreate(savedInstanceState);
        Logger4.logDebug(tag, "onCreate");
        
        launchTime = System.currentTimeMillis();
        StatisticsReporter.reportEvent(9, 1);
        
        WindowHelper.setup(getWindow());
        GlobalManagerLocal.init(this);
        // The battery, screen and frame pieces are set up only when ActionManager reports active;
        // onDestroy checks the same flag before releasing the screen and battery registries.
        if(ActionManager.isActive()) {
            BatteryRegistry.init(this);
            ScreenRegistry.init(this);
            FrameConfig.init();
            FrameResources.init();
        }
        ScreenRegistry.addListener(this);
        
        // If inflation throws, the activity reports event 52 and finishes before viewPager,
        // background and deferred init exist, so none of the later steps run.
        try {
            setContentView(ResourceIds4.Layouts.chargeactivity_main_activity);
        } catch (Throwable e) {
            StatisticsReporter.reportEvent(52, 1);
            finish();
            return;
        }
        
        viewPager = findViewById(ResourceIds4.Views.chargescreen_main_viewpager);
        initBackground();
        Logger4.logDebug("TESTLAUNCHTIME", "onCreate -----------> [" + DateTimeUtils.formatTimestamp(System.currentTimeMillis()) + "]");
        ActionManager.resume();
        // Reset on each launch so that onDestroy reports event 304 only if the value becomes 1
        // during this visit.
        ChargeCondition.netMask = 0;
        //异步加载
        Runnable command = new Runnable() {
            @Override
            public void run() {
                initLater();
            }
        };
        // The 200 ms delay lets the first frame draw before the heavier registries start;
        // onDestroy removes this callback if the activity dies first.
        handler.postDelayed(command, 200);
	
		ActionManager.hasAutoRefreshed = false;
		if( ChargeScreenSettings.getSettingNews(ChargeScreenActivity.this) == 1 ) {
		    StatisticsReporter.reportString("chargescreen_enter_news");
		}
    }
    
    private void initLater() {
        if(initialized) {
            return;
        }
        // Guards against a callback that runs after finish() but before onDestroy has removed it.
        if(isFinishing()) {
            return;
        }
        initialized = true;
        Logger4.logDebug(tag, "newinit --> loadLater activity start 1");
        NewsRegistry.init(this);
        TimeWeatherRegistry.init(this);
        try {
            // A failing keyguard init is swallowed so that telephony setup and the refresh message
            // below still happen.
            KeyguardHelper.init(ChargeScreenActivity.this);
        } catch(Exception e) {
            
        }
        TelephonyMonitor.init(this);
        TelephonyMonitor.addListener(this);
        
        // Message 3 is posted on the shared bus once the deferred registries exist; onResume
        // repeats it only after this point.
        Message msg = new Message();
        msg.what = 3;
        GlobalManagerLocal.postMessage(msg);
        Logger4.logDebug(tag, "newinit --> loadLater activity end 2");
        StatisticsReporter.reportEvent(100, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger4.logDebug(tag, "onResume");
        // On the first resume initLater has usually not run, so the refresh is skipped there and
        // initLater posts it instead.
        if(initialized) {
            Message msg = new Message();
            msg.what = 3;
            GlobalManagerLocal.postMessage(msg);
        }
        ScreenRegistry.notifyStateRefresh();
        Logger4.logDebug("TESTLAUNCHTIME", "end      -----------> [" + DateTimeUtils.formatTimestamp(System.currentTimeMillis()) + "]");
        ActionManager.stop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger4.logDebug(tag, "onPause");
        ActionManager.start();
        final long now = System.currentTimeMillis();
        // Example: onCreate at 10000 ms and onPause at 10300 ms gives 300, so no report; a pause
        // at 10600 gives 600 and reports event 305. abs keeps a backwards clock jump from
        // producing a negative gap.
        final long dis = Math.abs(now - launchTime);
        if(dis > 500) {
            StatisticsReporter.reportEvent(305, 1);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including a deferred initLater that has not
        // run yet.
        handler.removeCallbacksAndMessages(null);
        Logger4.logDebug(tag, "onDestroy");
        
        GlobalManagerLocal.uninit();
        KeepAliveUtils.markDead(this);
        TimeWeatherRegistry.unInit();
        KeyguardHelper.stop();
        KeyguardHelper.uninit();
        TelephonyMonitor.unInit();
        if(ActionManager.isActive()) {
            Logger4.logDebug(tag, "onDestroy --> isRunningInFrame");
            ScreenRegistry.unInit();
            BatteryRegistry.unInit();
        } else {
            Logger4.logDebug(tag, "onDestroy --> is not RunningInFrame");
        }
        NewsRegistry.unInit();
        ActionManager.destroy();
        StatisticsReporter.reportEvent(12, 1);
        // Only value 1 triggers the report; the shown code sets 0 in onCreate and 2 on a matching
        // refresh broadcast.
        if(ChargeCondition.netMask == 1) {
            StatisticsReporter.reportEvent(304, 1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    private void initBackground() {
    	applyBackground();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void applyBackground() {
		Drawable drawable = null;
		try {
			drawable = WallpaperHelper.getWallpaper(this);
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		if (drawable != null && viewPager != null) {
			// setBackground exists from API 16; older devices use the earlier
			// setBackgroundDrawable call.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				viewPager.setBackground(drawable);
			} else {
				viewPager.setBackgroundDrawable(drawable);
			}
			// The wallpaper state is handed on and the helper is released only when a drawable was
			// actually applied; a failed lookup leaves the default background.
			ActionManager.handleAction(WallpaperHelper.getWallpaperState(this));
			WallpaperHelper.release(this);
		}
	}

    @Override
    public void onMessage(Message msg) {
        // Only message 1 is acted on; every other value is ignored here.
        switch (msg.what) {
        case 1:
            finish();
        	break;
        }
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onScreenResume() {
    }
    
    @Override
    public void onScreenFinish() {
        Logger4.logDebug(tag, "onScreenFinish");
        if (!isFinishing()) {
            finish();
        }
    }

	@Override
	public void onScreenLocked() {
		// Finishes only if the keyguard helper also reports a lock, and isFinishing stops a second
		// finish call.
		if( KeyguardHelper.isLocked() && !isFinishing()) { 
			finish();
		}
	}

    @Override
    public void onScreenUnlocked() {
    }

	@Override
	public void onCallStateChanged(int eventType, String tel) {
		// Call event 1 closes the screen; other call events are ignored.
		if(eventType == 1 && !isFinishing()) {
			finish();
		}
	}

	@Override
	public void onCellChanged(String type, int lac, int cid) {
	}

	@Override
	public void onNewsResult(String id, int newsid, int res) {
	}
}
