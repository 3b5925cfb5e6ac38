/*
 * Registers one application-context receiver for battery-changed and power connect and disconnect
 * broadcasts, turns battery broadcasts into a BatteryInfo snapshot, and passes changes to
 * BatteryDispatcher. The snapshot is kept in a static field so getBatteryData and addListener can
 * serve it later. No events flow until init registers the receiver; unInit unregisters it and
 * clears the dispatcher's listeners.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池充电模块。
 * 负责电池状态的判断和监听。
 */
public class BatteryRegistry {
    private static final String TAG = BatteryRegistry.class.getSimpleName();
    private static Context appContext;
    private static BatteryInfo batteryData;

    /**
     * appContext doubles as the initialized flag, so repeated init calls register only once until
     * unInit resets it.
     */
    public static void init(Context context) {
        if (appContext == null) {
            Logger4.logDebug(TAG, "init");
            appContext = context.getApplicationContext();
            registerBattery();
        }
    }

    /**
     * batteryData is not reset here, so addListener after unInit still replays the last snapshot.
     */
    public static void unInit() {
        if (appContext != null) {
            Logger4.logDebug(TAG, "unInit");
            unregisterBattery();
            appContext = null;
            BatteryDispatcher.clearListeners();
        }
    }

    public static BatteryInfo getBatteryData() {
        if (batteryData != null) {
            Logger4.logDebug(TAG, batteryData.toJson());
        } else {
            Logger4.logDebug(TAG, "getBatteryData --> null");
        }
        return batteryData;
    }

    private static void registerBattery() {
        try {
            Logger4.logDebug(TAG, "registerBattery");
            // Battery-changed is a sticky broadcast, so Android delivers the current battery state
            // to the receiver soon after this registration.
            appContext.registerReceiver(receiver, makeFilter());
        } catch (Throwable e) {

        }
    }

    private static void unregisterBattery() {
        try {
            Logger4.logDebug(TAG, "unregisterBattery");
            // Unregistering a receiver that is not registered throws IllegalArgumentException in
            // Android; the catch absorbs it.
            appContext.unregisterReceiver(receiver);
        } catch (Throwable e) {

        }
    }

    private static IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    /**
     * 电源监听器
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            // 电池状态监听
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // 获取电池状态
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // A missing or zero scale is forced to 1 so the division below cannot fail.
                if (scale <= 0) {
                    scale = 1;
                }
                BatteryInfo newData = new BatteryInfo();
                // Scales the raw level to a percentage with integer division: level 45 with scale
                // 50 gives 90, level 1 with scale 3 gives 33; with scale forced to 1, a raw 45
                // gives 4500 and is clamped to 100 below.
                newData.level = level * 100 / scale;
                if (newData.level < 0) {
                    newData.level = 0;
                }
                if (newData.level > 100) {
                    newData.level = 100;
                }
                newData.status = status;
                newData.plugType = plugged;
                newData.temperature = temperature;

                // 过滤电量和充电类型未变化的回调。
                if (batteryData == null || !batteryData.isSimilar(newData)) {
                    // A fresh object replaces the stored one rather than being mutated, so
                    // listeners holding the previous snapshot keep its old values.
                    batteryData = newData;
                    Logger4.logDebug(TAG, batteryData.toJson());
                    BatteryDispatcher.notifyBatteryChanged(batteryData);
                }
            }
            // 电池充电监听
            else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                BatteryDispatcher.notifyPowerConnected();
            }
            // 电池放电监听
            else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                BatteryDispatcher.notifyPowerDisconnected();
            }
        }
    };

    public static void addListener(ScreenEventListener listener) {
        BatteryDispatcher.addListener(listener);
        // notifyBatteryChanged reaches every registered listener, so adding one also repeats the
        // last snapshot to those already registered.
        if (batteryData != null) {
            BatteryDispatcher.notifyBatteryChanged(batteryData);
        }
    }
}
