/*
 * Answers whether the device has a usable network and whether it is Wi-Fi, using one cached
 * ConnectivityManager. Both checks go through getActiveNetworkInfo, which falls back to the mobile
 * network's info when there is no active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 * 提供网络状态查询功能
 */


class NetworkUtils3 {

    /** ConnectivityManager缓存 */
    private static ConnectivityManager connectivityManager = null;

    /**
     * 获取ConnectivityManager
     *
     * @param context 上下文
     * @return ConnectivityManager对象
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        // The manager is fetched once from the application context and kept in a static field, so
        // only the first caller's context is ever used.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * 获取活动网络信息
     *
     * @param context 上下文
     * @return 网络信息对象
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo network = null;
        ConnectivityManager manager = getConnectivityManager(context);
        network = manager.getActiveNetworkInfo();
        NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With no active network, the mobile network's info is returned instead; null comes back
        // only when both are missing.
        if (network == null) {
            if (mobileNetwork != null) {
                network = mobileNetwork;
            } else {
                network = null;
            }
        }

        return network;
    }

    /**
     * 检查网络是否已连接
     *
     * @param context 上下文
     * @return true:已连接 false:未连接
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * 检查是否为WiFi连接
     *
     * @param context 上下文
     * @return true:WiFi false:非WiFi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // The type is read from whatever getActiveNetworkInfo returned, so the mobile fallback
        // gives false.
        if (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        else
            return false;
    }
}
