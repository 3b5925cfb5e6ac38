package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测网络状态的工具类
 */
public class NetworkUtils4 {
    /**
     * Indicates whether any network is connected or connecting.
     *
     * @param context A context
     * @return {@code true} if network connectivity exists, {@code false}
     *         otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network is connected or connecting; any throwable, including
        // a null context, yields false.
        boolean result = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo[] mNetworkInfo = connMgr.getAllNetworkInfo();
                if (mNetworkInfo != null) {
                    for (NetworkInfo networkInfo : mNetworkInfo) {
                        if (networkInfo.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
        }
        return result;
    }
}
