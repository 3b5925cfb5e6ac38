package unnamed;

import android.content.Context;

/**
 * Global settings of the permission-guide library, set by the host before use. The library reads
 * them under two names, AppEnv and GlobalConfig (which only extends this class).
 */
public class AppEnv {
    public static boolean debugEnabled = false;
    public static Context appContext;
    public static String sdkTag = "AuthGuide";
    public static String channelId;
    public static String customerId;
    /** Skip the checks on screen on/off (EventReceiver). */
    public static boolean skipAutoCheck = false;
    /** The host's callbacks, set by AuthGuideManager. */
    public static AuthGuideManager.DataCallback prefsProvider;
    public static AuthGuideManager.AuthCallback broadcastHelper;
    public static AuthGuideManager.StateCallback guideCallback;
    /** The host's notification listener as "package/class", which auth code 27 looks for. */
    public static String serviceComponent;
}
