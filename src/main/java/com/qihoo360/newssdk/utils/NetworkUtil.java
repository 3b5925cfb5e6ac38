package com.qihoo360.newssdk.utils;

import android.content.Context;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetUtil.isConnected(context);
    }

    public static String getNetworkType(Context context) {
        return NetUtil.getNetTypeString(context);
    }
}
