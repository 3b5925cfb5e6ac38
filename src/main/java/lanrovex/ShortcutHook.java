package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the shortcut service (IShortcutService). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class ShortcutHook extends HostPackageHook {

    ShortcutHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("setDynamicShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("addDynamicShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("removeDynamicShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("removeAllDynamicShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("updateShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("requestPinShortcut", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("createShortcutResultIntent", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("disableShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("enableShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getMaxShortcutCountPerActivity", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getRemainingCallCount", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getRateLimitResetTime", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getIconMaxDimensions", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("reportShortcutUsed", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("onApplicationActive", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getShareTargets", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("hasShareTargets", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("removeLongLivedShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getShortcuts", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("pushDynamicShortcut", new MethodHook.HostPackageArgHook(context, 0));
    }
}
