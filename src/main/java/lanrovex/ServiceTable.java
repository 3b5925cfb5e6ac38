package lanrovex;

import java.util.HashSet;
import java.util.Set;

/**
 * The plug-in packages whose components this process runs itself (their applications are made
 * here by core.PluginProcessManager); ReceiverManager leaves their providers unwrapped.
 */
public class ServiceTable {
    private static final ServiceTable instance = new ServiceTable();

    private final Set<String> packages = new HashSet<String>();

    public static ServiceTable getInstance() {
        return instance;
    }

    public synchronized void add(String packageName) {
        packages.add(packageName);
    }

    public synchronized boolean contains(String packageName) {
        return packages.contains(packageName);
    }
}
