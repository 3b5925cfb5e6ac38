package lanrovex;

import android.net.wifi.WifiInfo;

/**
 * {@link android.net.wifi.WifiInfo}
 * 
 */
public class WifiInfoRef {
    public static Class Class = RefClass.init(WifiInfoRef.class, WifiInfo.class);
    /**
     * Instance fields of WifiInfo: the MAC address string and the SSID object.
     */
    public static RefObject<String> mMacAddress;
    public static RefObject<Object> mWifiSsid;
}
