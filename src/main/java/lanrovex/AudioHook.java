package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the audio service (IAudioService). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class AudioHook extends HostPackageHook {

    AudioHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("adjustStreamVolume", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("setStreamVolume", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("adjustVolumeGroupVolume", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("setMicrophoneMute", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("setRingerModeExternal", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("setRingerModeInternal", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("setMode", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("requestAudioFocus", new MethodHook.HostPackageArgHook(context, 5));
    }
}
