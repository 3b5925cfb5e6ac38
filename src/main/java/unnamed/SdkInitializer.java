/*
 * Configures SecurityAppManager once at startup: it records the context, sets the check mode,
 * scene, sub-scene and app info, installs seven callback implementations from this package, then
 * calls init.
 */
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
     * Every SecurityAppManager setter runs before SecurityAppManager.init, so the SDK starts with
     * all hooks in place.
     */
    public static void init(Context context) {
        LogHelper.log(TAG,"init");
        // Stored in a static field, so the context given here stays referenced until another init
        // call replaces it.
        appContext = context;
        SecurityAppManager.setCheckMode(4);
        SecurityAppManager.setScene(4097);
        SecurityAppManager.setSubScene(0);
        SecurityAppManager.setAppInfo("sjws", "1", "mobilesafe", 29, 1);
        SecurityAppManager.setPluginInterface(new ChargeScreenReporter());
        SecurityAppManager.setEventListener(new ActionLauncher());
        SecurityAppManager.setNewsViewInterface(new NewsViewManager());
        SecurityAppManager.setActionInterface(new PortalActionImpl());
        SecurityAppManager.setStatusInterface(new SharedPrefsStore());
        SecurityAppManager.setCallbackInterface(new ApullPendantImpl());
        SecurityAppManager.setSdkListener(new LastLocationProvider());
        SecurityAppManager.init(context);
    }

    public static void release() {
    }
}
