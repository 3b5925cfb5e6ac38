package com.dralerio.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class DockerOptimizeHelper {

    public static boolean initialized = false;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("docker_optimize", Context.MODE_PRIVATE);
    }

    /**
     * totalMem is read only above API 16; at API 16 and below the device always counts as low
     * memory.
     */
    public static boolean isLowMemory(Context context) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
            manager.getMemoryInfo(memInfo);
            // Bytes to MiB: a 2 GiB device gives 2048, above the 1500 limit.
            long totalMem = memInfo.totalMem / 1024 / 1024;
            return totalMem <= 1500;
        }
        return true;
    }
}
