package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the media-session service (ISessionManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class PackageInstallerHook2 extends HostPackageHook {

    PackageInstallerHook2(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("createSession", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getMediaKeyEventSession", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getMediaKeyEventSessionPackageName", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("dispatchMediaKeyEvent", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("dispatchVolumeKeyEvent", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("dispatchAdjustVolume", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("addOnMediaKeyEventSessionChangedListener", new MethodHook.HostPackageArgHook(context, 1));
    }
}
