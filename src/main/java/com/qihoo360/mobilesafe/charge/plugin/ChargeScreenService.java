/*
 * Runs as an unbound background service that hooks itself into the screen and battery event
 * registries and reacts to their callbacks. onCreate calls init, which sets up the guard service
 * and both registries with the application context before adding this object as a listener;
 * onDestroy calls release to tear them down again. When the screen turns off, the charge screen is
 * launched directly. When power is connected, the stored open setting decides between showing a
 * guide and launching the charge screen. The other callbacks only log.
 */
package com.qihoo360.mobilesafe.charge.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.chargescreensdk.control.GlobalManagerGuardService;

import unnamed.PluginReceiverManager;
import unnamed.BatteryRegistry;
import unnamed.ScreenRegistry;
import unnamed.BatteryInfo;
import unnamed.ScreenEventListener;
import unnamed.ScreenStateCallback;
import unnamed.ChargeScreenSettings;
import unnamed.LauncherUtils;
import unnamed.Logger4;
import unnamed.ChargeScreenHelper;

public class ChargeScreenService extends Service implements ScreenEventListener, ScreenStateCallback {

    private static final String TAG = ChargeScreenService.class.getSimpleName();
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger4.logDebug(TAG, "onCreate");
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger4.logDebug(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger4.logDebug(TAG, "onDestroy");
        release();
    }

    public void init() {
        Logger4.logDebug(TAG, "init");
        // Stays null until init runs; release and the callbacks all read this field.
        context = getApplicationContext();
        GlobalManagerGuardService.init(context);
        ScreenRegistry.init(context);
        BatteryRegistry.init(context);
        // The casts state which of the two implemented interfaces each registry receives.
        ScreenRegistry.addListener((ScreenStateCallback) this);
        BatteryRegistry.addListener((ScreenEventListener) this);
    }

    public void release() {
        ScreenRegistry.unInit();
        BatteryRegistry.unInit();
        PluginReceiverManager.unregisterPluginReceiver(context);
    }

    @Override
    public void onScreenOn() {
        Logger4.logDebug(TAG, "onScreenOn");
    }

    @Override
    public void onScreenOff() {
        Logger4.logDebug(TAG, "onScreenOff");
        // The false flag goes through unchanged; SettingActivity passes true when the user turns
        // the guard on.
        ChargeScreenHelper.startChargeScreenDirect(context, false);
    }

    @Override
    public void onScreenFinish() {
        Logger4.logDebug(TAG, "onScreenFinish");
    }

    @Override
    public void onUserPresent() {
        Logger4.logDebug(TAG, "onUserPresent");
    }

    @Override
    public void onScreenResume() {
        Logger4.logDebug(TAG, "onScreenResume");
    }

    @Override
    public void onBatteryChanged(BatteryInfo batteryInfo) {
        if (batteryInfo != null) {
            Logger4.logDebug(TAG, "onBatteryChanged --> " + batteryInfo.toJson());
        } else {
            Logger4.logDebug(TAG, "onBatteryChanged --> null");
        }
    }

    @Override
    public void onPowerConnected() {
        Logger4.logDebug(TAG, "onPowerConnected");
        if (!LauncherUtils.isLauncherDefault(context)) {
        }
        // These are the open values SettingActivity writes. 0 means the value was never set, so
        // the guide may appear. 3 (guard switched on) or 6 (the seeded default) launch the charge
        // screen. 1 (switched off) and 2 match neither branch and do nothing. The setting is read
        // separately for each test.
        if (ChargeScreenSettings.getSettingOpen(context) == 0) {
            ChargeScreenHelper.showGuideIfNeeded(context, false);
        } else if (ChargeScreenSettings.getSettingOpen(context) >= 3) {
            ChargeScreenHelper.startChargeScreen(context, false);
        }
    }

    @Override
    public void onPowerDisconnected() {
        Logger4.logDebug(TAG, "onPowerDisconnected");

    }

}
