package unnamed;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Watches the keyguard for the charge screen: tells its PhoneEventListener when the screen gets
 * locked (screen off) or unlocked (user present).
 */
public class KeyguardHelper {

    private static Context appContext;
    private static KeyguardManager keyguardManager;
    private static PhoneEventListener listener;
    private static BroadcastReceiver receiver;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        listener = context instanceof PhoneEventListener ? (PhoneEventListener) context : null;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PhoneEventListener target = listener;
                    if (target == null) {
                        return;
                    }
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        target.onScreenLocked();
                    } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                        target.onScreenUnlocked();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
        }
    }

    public static boolean isLocked() {
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static void stop() {
        if (receiver != null && appContext != null) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (Throwable ignore) {
            }
            receiver = null;
        }
    }

    public static void uninit() {
        stop();
        listener = null;
        keyguardManager = null;
        appContext = null;
    }
}
