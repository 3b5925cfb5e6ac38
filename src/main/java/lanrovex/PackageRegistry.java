package lanrovex;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginManagerClient;

/**
 * The packages registered with the plug-in manager (installed as plug-ins) for this process's
 * user.
 */
public class PackageRegistry {
    public static boolean contains(String packageName) {
        return PluginManagerClient.getInstance().isPluginPackage(packageName, DockerClient.getDefaultVuid());
    }
}
