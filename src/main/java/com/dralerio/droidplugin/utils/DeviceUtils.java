package com.dralerio.droidplugin.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which launcher badge protocol a device's ROM speaks, from its maker.
 */
public class DeviceUtils {

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Samsung, LG and Asus launchers take android.intent.action.BADGE_COUNT_UPDATE broadcasts.
     */
    public static boolean isBadgeCountUpdateDevice() {
        String m = manufacturer();
        return m.equals("samsung") || m.equals("lge") || m.equals("asus");
    }

    /**
     * OPPO's launcher takes setAppBadgeCount calls on the com.android.badge provider.
     */
    public static boolean isAppBadgeDevice() {
        String m = manufacturer();
        return m.equals("oppo") || m.equals("oneplus") || m.equals("realme");
    }

    /**
     * vivo's launcher takes launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM broadcasts.
     */
    public static boolean isLauncherBadgeDevice() {
        String m = manufacturer();
        return m.equals("vivo") || m.equals("bbk");
    }

    public static boolean isHuaweiDevice() {
        String m = manufacturer();
        return m.equals("huawei") || m.equals("honor");
    }

    public static boolean isMiuiDevice() {
        return manufacturer().equals("xiaomi");
    }
}
