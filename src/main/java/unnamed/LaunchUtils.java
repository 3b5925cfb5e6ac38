package unnamed;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.daemon.sdk.core.activity.KeepLiveActivity;

/**
 * Static helpers that start services or activities with exceptions swallowed, and that query lock
 * and screen state.
 */
public class LaunchUtils {

	/**
	 * Returns false only if startService throws.
	 */
	public static boolean startServiceSafely(Context context, Intent intent) {
		boolean b = false;
		try {
			context.startService(intent);
			b = true;
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Returns false only if something in the block throws, including the component update.
	 */
	public static boolean startActivitySafely(Context context, Intent intent) {
		boolean b = true;
		try {
			PackageManager pm = context.getPackageManager();
			ComponentName name = new ComponentName(context, KeepLiveActivity.class);
			// 2 is COMPONENT_ENABLED_STATE_DISABLED. Setting 0 (DEFAULT) with flag 1
			// (DONT_KILL_APP) returns KeepLiveActivity to its manifest state without killing the
			// app.
			if (pm.getComponentEnabledSetting(name) == 2) {
				pm.setComponentEnabledSetting(name, 0, 1);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * 屏幕是否锁屏
	 */
	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 屏幕是否在亮屏状态
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
