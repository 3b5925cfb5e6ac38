package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the vibrator service (IVibratorService). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class VibratorHook extends HostPackageHook {

    VibratorHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("vibrate", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("vibratePattern", new MethodHook.HostPackageArgHook(context, 1));
    }
}
