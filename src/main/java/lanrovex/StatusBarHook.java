package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the status-bar service (IStatusBarService). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class StatusBarHook extends HostPackageHook {

    StatusBarHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("disable", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("disableForUser", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("disable2", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("disable2ForUser", new MethodHook.HostPackageArgHook(context, 2));
    }
}
