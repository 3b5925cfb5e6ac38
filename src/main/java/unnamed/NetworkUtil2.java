/*
 * Classifies the device's connection from ConnectivityManager and TelephonyManager:
 * getNetworkClass checks for any connection first, then Wi-Fi, then maps the mobile network type
 * to a 2G, 3G or 4G code. Failures in the system calls are caught and read as not connected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil2 {

    public static boolean isNetworkConnected(Context context) 
    {
        boolean isConnected = false;
        try {
            // Any exception, such as a missing permission, leaves the result false.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                // getAllNetworkInfo lists every known interface, connected or not.
                NetworkInfo[] infos = connManager.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo info : infos) {
                        // One connected entry of any type is enough; the loop stops there.
                        if (info.isConnected()) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return isConnected;
    }
    
    public static boolean isWifiConnected(Context context) 
    {
        boolean isWifiConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            // A null manager throws here and is caught too, since the call is inside the try.
            info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Throwable e) {
        }
        if (info != null) {
            isWifiConnected = info.isConnected();
        }
        return isWifiConnected;
    }

    /**
     * Returns 0 for no context or unknown type, 99 when offline, 1 for wifi,
     * 2/3/4 for 2G/3G/4G mobile networks.
     */
    public static byte getNetworkClass(Context context) {
        // Order matters: the Wi-Fi test runs only once some connection exists, and the telephony
        // type is read only when that connection is not Wi-Fi.
        int ic = 0;
        if (context == null) {
            ic = 0;
        } else {
            if (!isNetworkConnected(context)) {
                ic = 99;
            } else {
                if (isWifiConnected(context)) {
                    ic = 1;
                } else {
                    TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        // Types not listed here, having no default branch, keep ic at 0 like
                        // NETWORK_TYPE_UNKNOWN.
                        switch (tm.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                ic = 2;
                                break;

                            // EV-DO and eHRPD are CDMA-family 3G; 1xRTT and CDMA above count as
                            // 2G.
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                ic = 3;
                                break;

                            case TelephonyManager.NETWORK_TYPE_LTE:
                                ic = 4;
                                break;

                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                ic = 0;
                                break;
                        }
                    } else {
                        ic = 0;
                    }
                }
            }
        }
        // All codes fit in a byte, so the cast loses nothing.
        return (byte) ic;
    }
    
}
