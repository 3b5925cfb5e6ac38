package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the Wi-Fi service (IWifiManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class WifiHook extends BaseHook {

    private final IBinder binder;

    WifiHook(Context context, IInterface origInterface) {
        super(context, origInterface);
        binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("startScan", new c.b(context, 0));
        hooks.put("getScanResults", new c.b(context, 0));
        hooks.put("getConnectionInfo", new c.b(context, 0));
        hooks.put("disconnect", new c.b(context, 0));
        hooks.put("reconnect", new c.b(context, 0));
        hooks.put("setWifiEnabled", new c.b(context, 0));
        hooks.put("getDhcpInfo", new c.b(context, 0));
        hooks.put("getConfiguredNetworks", new c.b(context, 0));
        hooks.put("addOrUpdateNetwork", new c.b(context, 1));
        hooks.put("removeNetwork", new c.b(context, 1));
    }

    class AsBinderHook extends c {
        AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean a(Object proxy, Method method, Object[] args, c.a callback) {
            callback.b(binder);
            return true;
        }
    }
}
