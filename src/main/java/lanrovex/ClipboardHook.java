package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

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
        hooks.put("setPrimaryClip", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("setPrimaryClipAsPackage", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("clearPrimaryClip", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getPrimaryClip", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getPrimaryClipDescription", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("hasPrimaryClip", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("addPrimaryClipChangedListener", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("removePrimaryClipChangedListener", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("hasClipboardText", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getPrimaryClipSource", new MethodHook.HostPackageArgHook(context, 0));
    }
}
