/*
 * Loads the msadplugin plugin dex through the LanroVex plugin manager when some network is
 * connected and InjectConfig is enabled, reports the result code, then either initializes ads or
 * switches RuntimeFlag off.
 */
package unnamed;

import android.content.Context;

import com.dralerio.helper.Log;
import com.qihoo.lanrovex.LanroVex;

public class PluginInjector {

    public static void injectPlugin(Context context) {
        if (!isInjectAllowed()) {
            return;
        }
        if (!InjectConfig.getInstance().isEnabled()) {
            return;
        }
        // Registration must come before injectPluginDexIfNeeded; a result of 0 counts as success
        // and any other code is reported, logged and disables RuntimeFlag.
        LanroVex.pluginManager().registerInjectPlugin("msadplugin", "com.qihoo.msadplugin", 1211, "1000", 0);
        int injectResult = LanroVex.pluginManager().injectPluginDexIfNeeded("msadplugin", 0, true);
        StatReporter.reportMagicMultipleInject(String.valueOf(injectResult));
        if (injectResult == 0) {
            Log.i("plugin_inject", "inject success: msadplugin");
            AdInitializer.initializeAds();
        } else {
            RuntimeFlag.setEnabled(false);
            Log.e("plugin_inject", "inject fail: msadplugin " + injectResult);
        }
    }

    private static boolean isInjectAllowed() {
        return NetworkUtils5.isWifiConnected() || NetworkUtils5.isMobileConnected();
    }
}
