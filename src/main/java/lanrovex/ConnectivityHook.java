package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the connectivity service (IConnectivityManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class ConnectivityHook extends HostPackageHook {

    ConnectivityHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("getDefaultNetworkCapabilitiesForUser", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getNetworkCapabilities", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("requestRouteToHostAddress", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("requestNetwork", new MethodHook.HostPackageArgHook(context, 8));
        hooks.put("pendingRequestForNetwork", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("listenForNetwork", new MethodHook.HostPackageArgHook(context, 4));
        hooks.put("pendingListenForNetwork", new MethodHook.HostPackageArgHook(context, 2));
    }
}
