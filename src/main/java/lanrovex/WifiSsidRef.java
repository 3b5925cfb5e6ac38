package lanrovex;

/**
 * @see android.net.wifi.WifiSsid
 */
public class WifiSsidRef {

    public static Class Class = RefClass.init(WifiSsidRef.class, "android.net.wifi.WifiSsid");

    /**
     * Static factory that takes one String.
     */
    @MethodParams(String.class)
    public static RefStaticMethod createFromAsciiEncoded;
}
