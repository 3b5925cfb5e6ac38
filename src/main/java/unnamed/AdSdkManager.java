/*
 * Process-wide static state for the ad SDK, filled by init: the app context, the debug flag, the
 * callbacks and whether caching is on.
 */
package unnamed;

import android.content.Context;

public class AdSdkManager {
    public static boolean debugMode = false;

    public static Context appContext;
    public static PreferencesSource adListener;
    public static ReportCallback appConfig;

    public static AdCallbacks.AdSourceHandler reportCallback;
    public static WdjAdContract.WdjAdHandler adEventCallback;

    public static boolean cacheEnabled = false;

    public static void init(Context context, boolean debug,
                            AdCacheConfig cacheConfig, ReportCallback reportCallback) {
        debugMode = debug;
        // The ReportCallback argument is stored in appConfig, not in the reportCallback field.
        appConfig = reportCallback;
        appContext = context;

        AdPolicyUpdater.getInstance().register();

        // Caching turns on only for a non-null config that has items; nothing here turns it back
        // off.
        if (cacheConfig != null && cacheConfig.hasItems()) {
            cacheEnabled = true;
            AdCacheController.getInstance().setCacheConfig(cacheConfig);
        }
    }

    public static void init(Context context, boolean debug,
                            AdCacheConfig cacheConfig, ReportCallback callback,
                            PreferencesSource listener,
                            AdCallbacks.AdSourceHandler sourceCallback,
                            WdjAdContract.WdjAdHandler eventCallback) {
        // The extra handlers are stored before the shared init runs, so they are already set when
        // it registers the policy updater.
        reportCallback = sourceCallback;
        adEventCallback = eventCallback;
        adListener = listener;

        init(context, debug, cacheConfig, callback);
    }
}
