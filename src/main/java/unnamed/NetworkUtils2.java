/*
 * Reports connectivity through a ConnectivityManager that is cached in a static field on first
 * use. getActiveNetworkInfo picks the active network, or network type 0 when none is active, and
 * both checks read its result.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取网络状态工具类
 */
public class NetworkUtils2 {

    // ConnectivityManager 缓存复用
    private static ConnectivityManager connectivityManager = null;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            // The application context is used so that the static cache does not hold the caller's
            // context.
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        connectivityManager = getConnectivityManager(context);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Type 0 is ConnectivityManager.TYPE_MOBILE. The method returns null when neither network
        // info exists.
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(0);
        if (activeNetworkInfo == null) {
            if (mobileNetworkInfo != null) {
                networkInfo = mobileNetworkInfo;
            }
        } else {
            networkInfo = activeNetworkInfo;
        }
        return networkInfo;
    }

    /**
     * To check if network is available   判断系统网络是否处于连接状态
     */
    public static boolean isNetworkConnected(Context context) {

        // Returns false when no network info is available.
        NetworkInfo ni = getActiveNetworkInfo(context);
        if (ni != null) {
            return ni.isConnected();
        } else {
            return false;
        }
    }

    /**
     * To check if wifi is available
     * 判断当前网络是否处于WIFI连接状态
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        if (ni != null) {
            // The answer depends only on the type of the info chosen above.
            return ni.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }
}
