package lanrovex;

import android.content.ComponentName;
import android.content.Intent;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginManagerClient;

/**
 * Decides whether a plug-in may start an activity with an intent. An intent aimed at a host app
 * that is hidden from plug-ins (BroadcastFilterConfig.isHiddenHostPackage) is refused unless that
 * package is itself a plug-in of this user; the activity manager hook then answers it as
 * unresolved.
 */
class IntentValidator {

    static boolean isAllowed(Intent intent) {
        String pkg = intent.getPackage();
        ComponentName component = intent.getComponent();
        if (pkg == null && component != null) {
            pkg = component.getPackageName();
        }
        return pkg == null || !BroadcastFilterConfig.isHiddenHostPackage(pkg)
                || PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid());
    }
}
