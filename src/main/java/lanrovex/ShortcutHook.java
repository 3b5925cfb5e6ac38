package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("setDynamicShortcuts", new c.b(context, 0));
        hooks.put("addDynamicShortcuts", new c.b(context, 0));
        hooks.put("removeDynamicShortcuts", new c.b(context, 0));
        hooks.put("removeAllDynamicShortcuts", new c.b(context, 0));
        hooks.put("updateShortcuts", new c.b(context, 0));
        hooks.put("requestPinShortcut", new c.b(context, 0));
        hooks.put("createShortcutResultIntent", new c.b(context, 0));
        hooks.put("disableShortcuts", new c.b(context, 0));
        hooks.put("enableShortcuts", new c.b(context, 0));
        hooks.put("getMaxShortcutCountPerActivity", new c.b(context, 0));
        hooks.put("getRemainingCallCount", new c.b(context, 0));
        hooks.put("getRateLimitResetTime", new c.b(context, 0));
        hooks.put("getIconMaxDimensions", new c.b(context, 0));
        hooks.put("reportShortcutUsed", new c.b(context, 0));
        hooks.put("onApplicationActive", new c.b(context, 0));
        hooks.put("getShareTargets", new c.b(context, 0));
        hooks.put("hasShareTargets", new c.b(context, 0));
        hooks.put("removeLongLivedShortcuts", new c.b(context, 0));
        hooks.put("getShortcuts", new c.b(context, 0));
        hooks.put("pushDynamicShortcut", new c.b(context, 0));
    }
}
