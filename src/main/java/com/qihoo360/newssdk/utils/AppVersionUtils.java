package com.qihoo360.newssdk.utils;

import android.content.Context;

public class AppVersionUtils {

    /** versionName of the host package, "" if unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
