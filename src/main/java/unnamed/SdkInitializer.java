package unnamed;

import android.content.Context;

/**
 * SDK 初始化
 */
public class SdkInitializer {
    /** 日志标签*/
    private static final String TAG = SdkInitializer.class.getSimpleName();
    private static Context appContext = null;
    
    /**
     * Every SdkSettings setter runs before SdkSettings.init, so the SDK starts with all hooks in
     * place.
     */
    public static void init(Context context) {
        LogHelper.log(TAG,"init");
        appContext = context;
        SdkSettings.setMode(4);
        SdkSettings.setScene(4097);
        SdkSettings.setSubScene(0);
        // The product info values are passed in exactly as the SDK expects them.
        SdkSettings.setProductInfo("sjws", "1", "mobilesafe", 29, 1);
        SdkSettings.setReporter(new ChargeScreenReporter());
        SdkSettings.setPageLauncher(new ActionLauncher());
        SdkSettings.setViewManager(new NewsViewManager());
        SdkSettings.setPortalAction(new PortalActionImpl());
        SdkSettings.setPrefsStore(new SharedPrefsStore());
        SdkSettings.setPendant(new ApullPendantImpl());
        SdkSettings.setLocationProvider(new LastLocationProvider());
        SdkSettings.init(context);
    }

    public static void release() {
    }
}
