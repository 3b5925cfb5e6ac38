package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("getDefaultNetworkCapabilitiesForUser", new c.b(context, 1));
        hooks.put("getNetworkCapabilities", new c.b(context, 1));
        hooks.put("requestRouteToHostAddress", new c.b(context, 2));
        hooks.put("requestNetwork", new c.b(context, 8));
        hooks.put("pendingRequestForNetwork", new c.b(context, 2));
        hooks.put("listenForNetwork", new c.b(context, 4));
        hooks.put("pendingListenForNetwork", new c.b(context, 2));
    }
}
