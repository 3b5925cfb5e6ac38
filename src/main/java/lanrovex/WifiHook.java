package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the Wi-Fi service (IWifiManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class WifiHook extends HostPackageHook {

    WifiHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("startScan", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getScanResults", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getConnectionInfo", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("disconnect", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("reconnect", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("setWifiEnabled", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getDhcpInfo", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getConfiguredNetworks", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("addOrUpdateNetwork", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("removeNetwork", new MethodHook.HostPackageArgHook(context, 1));
    }
}
