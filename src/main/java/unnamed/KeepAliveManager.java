/*
 * Lazily created singleton that keeps the process active around screen changes. A registered
 * receiver forwards screen on/off broadcasts to the policy in the AppConfig set through
 * setListener. The handlers then start a KeepLiveActivity in mode 1 on screen off, or restart the
 * daemon service with path code 3 on screen on. setListener must run before startKeepAlive,
 * launchDaemon or any broadcast, since each of them dereferences the config.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.daemon.sdk.core.activity.KeepLiveActivity;

public class KeepAliveManager{
	
	private static volatile KeepAliveManager instance;
    private AppConfig liveConfig;
    private int state;

    private KeepAliveManager() {
    }

    public static KeepAliveManager getInstance() {
        if (instance == null){
            synchronized (KeepAliveManager.class) {
                if (instance == null){
                    instance = new KeepAliveManager();
                }
            }
        }
        return instance;
    }

    public void startKeepAlive() {
        // Starts the mode-0 activity only when the config's debug flag is set and either the app
        // is not a system app or its context or info is unavailable.
        if(this.liveConfig.debug && (AppHolder.context == null || AppHolder.context.getApplicationInfo() == null || (AppHolder.context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
            Intent intent = createLiveIntent(0);
            LaunchUtils.startActivitySafely(AppHolder.context,intent);
        }
    }

    public void release() {

    }

    /** The last state reported by the policy: 1 started, 2 screen off, 3 screen on. */
    public void updateState(int state) {
        this.state = state;
    }

    /** Screen off: the one-pixel activity keeps the process in front. */
    public void handleScreenOff() {
        LaunchUtils.startActivitySafely(AppHolder.context, createLiveIntent(1));
    }

    /** Screen on: the daemon is started again (the activity finishes by itself). */
    public void handleScreenOn() {
        launchDaemon(3);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because an application context, not an activity, starts
     * this intent.
     */
    private Intent createLiveIntent(int mode) {
        Intent intent = new Intent(AppHolder.context, KeepLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("liveActivityMode", mode);
        return intent;
    }
    
    public void launchDaemon(int pathCode){
    	// The component's class name comes from liveConfig.appId, resolved in this app's own
    	// package.
    	Intent daemon = new Intent().setComponent(new ComponentName(AppHolder.context, liveConfig.appId)).putExtra("path_code",pathCode);
    	Context context = AppHolder.context;
		LaunchUtils.startServiceSafely(context,daemon);
    }

    public AppConfig getListener() {
        return liveConfig;
    }

    public void setListener(AppConfig liveConfig) {
        this.liveConfig = liveConfig;
    }

    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            // Registration failures are logged and swallowed, so the receiver may be inactive
            // without the caller knowing.
            AppHolder.context.registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            Log.e("KeepLiveDaemonManager", "ERROR: " + e.getMessage());
        }
    }
    public void unregisterScreenReceiver(){
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example after a failed registerScreenReceiver.
        AppHolder.context.unregisterReceiver(screenReceiver);
    }
    
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered at
            // runtime, as this one is.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                getListener().policy.onScreenOff();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                getListener().policy.onScreenOn();
            }
        }

    };
    
    public static boolean isRecentlyLaunched() {
        // True within 5000 ms of AppHolder.startTime.
        return (System.currentTimeMillis() - AppHolder.startTime) < 5000;
    }
}
