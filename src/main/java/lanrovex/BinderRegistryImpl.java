/*
 * Keeps one process-wide registry that maps service names to binders and exposes it through the
 * IDockerServerManager binder interface. Callers get the single instance from getInstance and
 * register binders by name, and remote clients look them up with getService; both paths lock the
 * same map.
 */
package lanrovex;

import android.os.IBinder;

import java.util.HashMap;

public class BinderRegistryImpl extends IDockerServerManager.Stub {
    private static volatile BinderRegistryImpl instance = null;

    public static synchronized BinderRegistryImpl getInstance() {
        if (instance == null) {
            instance = new BinderRegistryImpl();
        }
        return instance;
    }


    private final HashMap<String, IBinder> binders = new HashMap<>();

    private BinderRegistryImpl() {

    }

    public void registerBinder(String name, IBinder binder) {
        synchronized (binders) {
            binders.put(name, binder);
        }
    }

    @Override
    public IBinder getService(String name) {
        // Reads under the binders lock, so it cannot run at the same time as a put.
        synchronized (binders) {
            return binders.get(name);
        }
    }
}
