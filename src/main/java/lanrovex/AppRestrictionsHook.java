package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the restrictions service (IRestrictionsManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class AppRestrictionsHook extends HostPackageHook {

    AppRestrictionsHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("getApplicationRestrictions", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("requestPermission", new MethodHook.HostPackageArgHook(context, 0));
    }
}
