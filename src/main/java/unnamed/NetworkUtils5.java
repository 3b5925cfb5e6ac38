/*
 * Answers process-identity and connectivity questions using the application context from
 * PluginApplication, so callers need not pass a Context. The process checks compare the current
 * process name with the package name, or with the package name plus ":CoreService".
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralerio.droidplugin.PluginApplication;

public final class NetworkUtils5 {

    public static final boolean isCoreServiceProcess() {

        String processName = PluginApplication.getProcessName();
        String targetProcessName = PluginApplication.getAppContext().getPackageName() + ":CoreService";
        return (processName.equals(targetProcessName));
    }

    public static final boolean isMainProcess() {

        String processName = PluginApplication.getProcessName();
        String targetProcessName = PluginApplication.getAppContext().getPackageName();
        return (processName.equals(targetProcessName));
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils4.isNetworkAvailable(PluginApplication.getAppContext());
    }

    public static boolean isWifiConnected() {
        return NetworkUtils2.isWifiConnected(PluginApplication.getAppContext());
    }

    public static boolean isMobileConnected() {
        NetworkInfo ni = NetworkUtils2.getActiveNetworkInfo(PluginApplication.getAppContext());
        // Returns false when there is no active network; true needs a connected network of type
        // TYPE_MOBILE.
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
    }

}
