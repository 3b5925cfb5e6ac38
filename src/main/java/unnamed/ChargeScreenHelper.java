/*
 * Decides whether to open the charge-screen activity and launches it, and separately decides
 * whether to show a guide page. isGoodTimeToCharge allows a launch only when the stored open
 * setting is above 2, no call is active, the cached battery data shows an AC, USB or wireless plug
 * type, and the charge screen is not already on top. startChargeScreen ignores that result when
 * isServiceStart is true. showGuideIfNeeded reads and updates the guide time and count stored in
 * ChargeScreenSettings, so the guide appears at most twice, at least seven days apart, between
 * forced resets.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.qihoo360.chargescreensdk.ChargeScreenActivity;

import java.util.List;

public class ChargeScreenHelper {
    private final static String TAG = ChargeScreenHelper.class.getSimpleName();

    public static void startChargeScreen(Context context, boolean isServiceStart) {

        DebugLog.d(TAG, "startChargeScreen");
        ComponentName cn;
        // The timing check always runs and logs first, but a service-started call launches
        // whatever it returns.
        if (!isGoodTimeToCharge(context) && !isServiceStart) {
            DebugLog.d(TAG, "not good time, single");
        } else {

            DebugLog.d(TAG, "ok, try to start, single");

            cn = new ComponentName(context.getPackageName(), ChargeScreenActivity.class.getName());
            Intent intent = new Intent();
            intent.setComponent(cn);
            // Starting an activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DebugLog.d("TESTLAUNCHTIME", "startChargeScreen -----------> [" + DateTimeUtils.formatTimestamp(System.currentTimeMillis()) + "]");
            context.startActivity(intent);
        }
    }


    /**
     * 直接启动充电屏
     */
    public static void startChargeScreenDirect(Context context, boolean isServiceStart) {

        startChargeScreen(context, isServiceStart);
    }

    public static ComponentName getTopActivity(Context context) {

        try {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most one task, the most recent, is returned; an empty list makes get(0) throw,
            // and the catch turns that into null.
            List<ActivityManager.RunningTaskInfo> rti = manager.getRunningTasks(1);
            if (rti != null) {
                return rti.get(0).topActivity;
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }


    /**
     * 当前是否适合启动充电屏
     */
    public static boolean isGoodTimeToCharge(Context context) {

        DebugLog.d(TAG, "checkLaunchChargeScreenStatus");
        int on_off_type = ChargeScreenSettings.getSettingOpen(context);
        // Any value of 2 or less, including 0, which showGuideIfNeeded treats as closed, counts as
        // not open.
        if (on_off_type <= 2) {
            DebugLog.d(TAG, "it is not open now");
            return false;
        }
        if (TelephonyMonitor.isInCall(context)) {

            DebugLog.d(TAG, "it is calling now");
            return false;
        }
        BatteryInfo battery = BatteryRegistry.getBatteryData();
        if (battery == null) {
            DebugLog.d(TAG, "cant find battery data");

            return false;
        }

        // Any plug type other than these three platform constants, including 0 for unplugged,
        // counts as not charging.
        if (battery.plugType != BatteryManager.BATTERY_PLUGGED_WIRELESS && battery.plugType != BatteryManager.BATTERY_PLUGGED_AC && battery.plugType != BatteryManager.BATTERY_PLUGGED_USB) {

            DebugLog.d(TAG, "it is not charging now " + battery.toJson());
            return false;
        }

        ComponentName cn = getTopActivity(context);
        ComponentName cn1 = new ComponentName(context.getPackageName(), ChargeScreenActivity.class.getName());
        // Keeps the charge screen from being launched over itself; a null top activity from a
        // failed lookup does not block the launch.
        if (cn != null && cn.equals(cn1)) {

            DebugLog.d(TAG, "it is myself");
            return false;
        }

        return true;
    }


    /**
     * 显示引导
     */
    public static void showGuideIfNeeded(Context context, boolean force) {

        // On a ROM for which is360Rom reports true, the guide is never shown.
        if (SystemPropertyUtils.is360Rom()) {
            return;
        }

        boolean isDefaultUi = LauncherUtils.isLauncherDefault(context);

        if (!isDefaultUi) {
            DebugLog.d(TAG, "startGuideActivityAfterCheck is not Launcher Now");
            return;
        }

        DebugLog.d(TAG, "startGuideActivityAfterCheck is Launcher Now");
        int open = ChargeScreenSettings.getSettingOpen(context);

        // Only a setting of exactly 0 lets the guide through; every other value returns here.
        if (open != 0) {

            DebugLog.d(TAG, "startGuideActivityAfterCheck is open");
            return;
        }

        DebugLog.d(TAG, "startGuideActivityAfterCheck is closed");

        long last_guide_time = ChargeScreenSettings.getGuideTime(context);
        long guide_count = ChargeScreenSettings.getGuideCount(context);
        // abs makes a stored time that lies in the future count by its distance from now as well.
        long spin_time = Math.abs(last_guide_time - System.currentTimeMillis());

        // force resets the stored count to 0 but still leaves the seven-day spacing in effect.
        if (force) {
            guide_count = 0;
            ChargeScreenSettings.setGuideCount(context, 0);
        }
        // 7*24*60*60*1000 is 604800000 ms, which fits in an int; with the count below 2, two
        // guides can be shown before the limit is reached.
        if (spin_time > 7 * 24 * 60 * 60 * 1000 && guide_count < 2) {


            DebugLog.d(TAG, "try to start guide dialog");
            guide_count += 1;
            ChargeScreenSettings.setGuideCount(context, guide_count);
            // Count and time are saved before launching, so the attempt counts even when
            // showGuideActivity finds no launcher and shows nothing.
            ChargeScreenSettings.setGuideTime(context, System.currentTimeMillis());
            showGuideActivity(context);
        } else {

            DebugLog.d(TAG, "will not start guide dialog time :" + (spin_time / (24f * 3600 * 1000)) + " days");
            DebugLog.d(TAG, "will not start guide dialog count:" + guide_count);
        }
    }


    private static void showGuideActivity(Context context) {
        DebugLog.d(TAG, "startGuideActivity");
        // Showing the guide is handed to the registered listener; with none registered, nothing
        // happens.
        PageLauncher launcher = SecurityAppManager.getEventListener();

        if (launcher != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launcher.startGuideActivity(context, intent);
        }
    }
}
