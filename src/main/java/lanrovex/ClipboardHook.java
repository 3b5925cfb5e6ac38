package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

/**
 * Hooks the clipboard service (IClipboard). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class ClipboardHook extends HostPackageHook {

    ClipboardHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("setPrimaryClip", new c.b(context, 1));
        hooks.put("setPrimaryClipAsPackage", new c.b(context, 1));
        hooks.put("clearPrimaryClip", new c.b(context, 0));
        hooks.put("getPrimaryClip", new c.b(context, 0));
        hooks.put("getPrimaryClipDescription", new c.b(context, 0));
        hooks.put("hasPrimaryClip", new c.b(context, 0));
        hooks.put("addPrimaryClipChangedListener", new c.b(context, 1));
        hooks.put("removePrimaryClipChangedListener", new c.b(context, 1));
        hooks.put("hasClipboardText", new c.b(context, 0));
        hooks.put("getPrimaryClipSource", new c.b(context, 0));
    }
}
