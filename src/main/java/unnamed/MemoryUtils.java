/*
 * Reports device RAM from ActivityManager.MemoryInfo as whole gigabytes, as a percentage
 * available, and as a 0–10 level. The private readers query the system and return 0 on failure,
 * and the public methods build on them with 0 standing for unknown.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemoryUtils {
    private static final String TAG = MemoryUtils.class.getSimpleName();

    private static long getTotalMemory(Context context) {
        long totalMem = 0;
        // JELLY_BEAN is API 16, the level at which MemoryInfo.totalMem exists; earlier releases
        // get 0, which makes getAvailMemoryPercent return 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return totalMem;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            totalMem = mi.totalMem;
            // The logged units are decimal, dividing by 1000 per step.
            Logger4.logDebug(TAG, "mi.totalMem --> " + totalMem + "B");
            Logger4.logDebug(TAG, "mi.totalMem --> " + totalMem / (1000) + "KB");
            Logger4.logDebug(TAG, "mi.totalMem --> " + totalMem / (1000 * 1000) + "MB");
            Logger4.logDebug(TAG, "mi.totalMem --> " + totalMem / (1000 * 1000 * 1000) + "GB");
        } catch (Throwable ignore) {
        }
        return totalMem;
    }

    private static long getAvailableMemory(Context context) {
        long availMem = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            availMem = mi.availMem;
            Logger4.logDebug(TAG, "mi.availMem --> " + availMem + "B");
            Logger4.logDebug(TAG, "mi.availMem --> " + availMem / (1000) + "KB");
            Logger4.logDebug(TAG, "mi.availMem --> " + availMem / (1000 * 1000) + "MB");
            Logger4.logDebug(TAG, "mi.availMem --> " + availMem / (1000 * 1000 * 1000) + "GB");
        } catch (Throwable ignore) {
        }
        return availMem;
    }

    public static int getTotalMemoryGb(Context context) {
        long totalMemoryInByte = MemoryUtils.getTotalMemory(context);
        // Decimal gigabytes rounded up: 3,900,000,000 bytes gives 3.9 and then 4, and 0 bytes
        // gives 0.
        double totalMemoryInGB = totalMemoryInByte / 1E09;
        int ceil = (int) Math.ceil(totalMemoryInGB);
        Logger4.logDebug(TAG, "getTotalMemoryInGB --> " + ceil + "GB");
        return ceil;

    }

    public static int getAvailMemoryPercent(Context context) {
        float availMemoryInByte = MemoryUtils.getAvailableMemory(context);
        float totalMemoryInByte = MemoryUtils.getTotalMemory(context);

        int memoryPercent = 0;
        // A total under one byte, as when it is unknown, yields 0 instead of dividing by zero.
        if (totalMemoryInByte < 1) {
            memoryPercent = 0;
        } else {
            float value = availMemoryInByte / totalMemoryInByte * 100;
            // Rounded up: 1.2e9 available of 4e9 total gives 30.0 and then 30.
            memoryPercent = (int) Math.ceil(value);
            Logger4.logDebug(TAG, "getAvailMemoryPercent -> " + memoryPercent + "%");
        }
        return memoryPercent;
    }

    public static int toMemoryLevel(int memoryPercent) {
        int memoryLevel = 0;
        // 0 maps to 0, 1–54 (and negative values) to 1, each further band of five points up one
        // level, and 95 or more to 10; for example 62 gives 3.
        if (memoryPercent == 0) {
            memoryLevel = 0;
        } else if (memoryPercent < 55) {
            memoryLevel = 1;
        } else if (memoryPercent < 60) {
            memoryLevel = 2;
        } else if (memoryPercent < 65) {
            memoryLevel = 3;
        } else if (memoryPercent < 70) {
            memoryLevel = 4;
        } else if (memoryPercent < 75) {
            memoryLevel = 5;
        } else if (memoryPercent < 80) {
            memoryLevel = 6;
        } else if (memoryPercent < 85) {
            memoryLevel = 7;
        } else if (memoryPercent < 90) {
            memoryLevel = 8;
        } else if (memoryPercent < 95) {
            memoryLevel = 9;
        } else {
            memoryLevel = 10;
        }
        return memoryLevel;
    }
}
