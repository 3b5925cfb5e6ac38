package com.qihoo360.newssdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network and CPU facts NetClientAjax needs. */
public class NetWorkUtil {

    public static int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static boolean isNetConnect(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
