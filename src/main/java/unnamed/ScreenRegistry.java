/*
 * Registers one application-context receiver for screen off, screen on, user present and
 * close-system-dialogs broadcasts and turns them into ScreenDispatcher calls. Events are acted on
 * only while ChargeScreenSettings.getSettingOpen returns more than 2; otherwise they are dropped.
 * The home key, the recent-apps key and onAlarm all end in the same dismiss notification.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 屏幕广播监听.
 * 用以判断当前屏幕状态.
 */
public class ScreenRegistry {
    private static final String TAG = ScreenRegistry.class.getSimpleName();

    private static Context appContext;

    public static void init(Context context) {
        Logger4.logDebug(TAG, "init");
        if (appContext == null) {
            appContext = context.getApplicationContext();
            registerReceiver();
        }
    }

    /**
     * Unlike init, this clears the dispatcher's listeners even when the module was never
     * initialized.
     */
    public static void unInit() {
        Logger4.logDebug(TAG, "unInit");
        if (appContext != null) {
            unregisterReceiver();
            appContext = null;
        }
        ScreenDispatcher.clearListeners();
    }

    private static void registerReceiver() {
        try {
            Logger4.logDebug(TAG, "registerScreen");
            // 采用getApplicationContext控制整个模块的生命周期
            appContext.registerReceiver(receiver, makeFilter());
        } catch (Throwable e) {

        }
    }

    private static void unregisterReceiver() {
        try {
            Logger4.logDebug(TAG, "unregisterScreen");
            // Unregistering a receiver that is not registered throws IllegalArgumentException in
            // Android; the catch absorbs it.
            appContext.unregisterReceiver(receiver);
        } catch (Throwable ignore) {

        }
    }

    private static IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // USER_PRESENT fires when the keyguard is dismissed after the screen turns on.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return filter;
    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            // 仅在充电屏开启时处理屏幕事件
            if (ChargeScreenSettings.getSettingOpen(context) > 2) {
                // getSettingOpen is read on each broadcast, so changing the setting alters
                // handling at once without re-registering.
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger4.logDebug(TAG, "ACTION_SCREEN_OFF");
                    ScreenDispatcher.notifyScreenOff();
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    Logger4.logDebug(TAG, "ACTION_SCREEN_ON");
                    ScreenDispatcher.notifyScreenOn();
                } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                    Logger4.logDebug(TAG, "ACTION_USER_PRESENT");
                    ScreenDispatcher.notifyUserPresent();
                } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    Logger4.logDebug(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
                    // The reason extra tells what closed the dialogs; reasons other than the two
                    // below are ignored, so only home and recent-apps presses dismiss.
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.equals(reason, "homekey")) {
                        Logger4.logDebug(TAG, "SYSTEM_HOME_KEY");
                        ScreenRegistry.notifyHomeKey();
                    } else if (TextUtils.equals(reason, "recentapps")) {
                        Logger4.logDebug(TAG, "SYSTEM_HOME_KEY_LONG");
                        ScreenRegistry.notifyHomeKey();
                    }
                }
            }

        }
    };

    public static void notifyHomeKey() {
        ScreenDispatcher.notifyDismiss();
    }

    /**
     * An alarm ringing or ending dismisses the screen, as the home key does.
     */
    public static void onAlarm() {
        ScreenDispatcher.notifyDismiss();
    }

    public static void notifyStateRefresh() {
        ScreenDispatcher.notifyStateRefresh();
    }

    /**
     * Listeners register directly with ScreenDispatcher; init need not have run for this, but no
     * events arrive until it has.
     */
    public static void addListener(ScreenStateCallback listener) {
        ScreenDispatcher.addListener(listener);
    }
}
