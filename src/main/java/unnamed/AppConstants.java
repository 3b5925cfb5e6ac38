package unnamed;

import android.os.Build;

import java.util.List;

/**
 * What the ad requests say about this device and app (AdRequestBuilder, DotRequestBuilder), and
 * the log tag of the ad code. The device fields come from Build; the app's ids stay unset until
 * the host fills them in.
 */
public class AppConstants {
    public static final String TAG = "MS_AD_PLUGIN";

    public static String mid;
    public static String imei;
    public static String imsi;
    public static String product;
    public static String combo;
    public static String clientVersion;
    public static String channel;
    public static String maker = Build.MANUFACTURER;
    public static String model = Build.MODEL;
    public static String os = "android";
    public static String osv = Build.VERSION.RELEASE;
    public static List<PluginInfo> plugins;

    public static class PluginInfo {
        public String name;
        public String version;
    }
}
