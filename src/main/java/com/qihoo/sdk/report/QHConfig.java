package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.LocalStore;

/**
 * Settings of the stats SDK for this app.
 */
public class QHConfig {
    private static boolean multiProcessMode = false;
    private static int performanceLevel = 0;
    private static boolean backgroundUpload = true;

    public static void setAppkey(Context context, String appKey) {
        LocalStore.putString(context, "AppKey", appKey);
    }

    public static void setMultiProcessMode(boolean enabled) {
        multiProcessMode = enabled;
    }

    public static boolean isMultiProcessMode() {
        return multiProcessMode;
    }

    public static boolean isPerformanceLevel(int level) {
        return performanceLevel == level;
    }

    public static boolean isEnabledBackgroundUpload() {
        return backgroundUpload;
    }
}
