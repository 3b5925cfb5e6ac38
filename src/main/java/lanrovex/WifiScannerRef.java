package lanrovex;

/**
 * {@link android.net.wifi.WifiScanner}
 * 
 */
public class WifiScannerRef {
    public static Class Class = RefClass.init(WifiScannerRef.class, "android.net.wifi.WifiScanner");
    /**
     * Static String constant read from WifiScanner.
     */
    public static RefStaticObject<String> GET_AVAILABLE_CHANNELS_EXTRA;
}
