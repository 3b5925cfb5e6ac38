package lanrovex;

import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.lang.reflect.Method;

/**
 * Hooks the package manager: the system does not know plug-in packages, so the package and
 * application info of a package that is a plug-in of this user come from the plug-in manager;
 * every other call goes to the system. asBinder answers the original binder.
 */
final class PackageManagerHook extends HostPackageHook {

    PackageManagerHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("getPackageInfo", new PluginInfoHook(context, false));
        hooks.put("getApplicationInfo", new PluginInfoHook(context, true));
    }

    /**
     * (packageName, flags, userId): answered from the plug-in manager when packageName is a
     * plug-in package of this process's user.
     */
    static class PluginInfoHook extends MethodHook {
        private final boolean application;

        PluginInfoHook(Context context, boolean application) {
            super(context);
            this.application = application;
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1 && args[0] instanceof String && args[1] instanceof Number) {
                String packageName = (String) args[0];
                int flags = ((Number) args[1]).intValue();
                int userId = DockerClient.getDefaultVuid();
                PluginManagerClient pm = PluginManagerClient.getInstance();
                if (pm.isPluginPackage(packageName, userId)) {
                    callback.setResult(application ? pm.getApplicationInfo(packageName, flags, userId)
                            : pm.getPackageInfo(packageName, flags, userId));
                    return true;
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }
}
