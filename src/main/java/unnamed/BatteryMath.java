/*
 * Estimates the remaining charge time as a straight-line share of a full charge, 90 minutes on AC
 * and 180 minutes otherwise, then splits it into whole hours and leftover minutes.
 */
package unnamed;

import android.os.BatteryManager;

public class BatteryMath {
    private static int computeRemainingMillis(int level, int plugType) {
        int charge_time_max = 180 * 60 * 1000;
        if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
            charge_time_max = 90 * 60 * 1000;
        }

        // For example, level 40 on AC gives 5400000 - 2160000 = 3240000 ms, which is 0 hours and
        // 54 minutes.
        return charge_time_max - (charge_time_max * level) / 100;
    }

    public static int getRemainingHours(BatteryInfo data) {
        return computeRemainingMillis(data.level, data.plugType) / 3600000;
    }

    public static int getRemainingMinutes(BatteryInfo data) {
        int remain_charge_time = computeRemainingMillis(data.level, data.plugType);
        int hours = remain_charge_time / 3600000;
        int minutes = (remain_charge_time - hours * 3600000) / 60000;
        // Below full charge, a remainder under one minute is still reported as one minute.
        if (data.level < 100 && minutes < 1) {
            minutes = 1;
        }
        return minutes;
    }
}
