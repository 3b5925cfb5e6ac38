package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the backup service (IBackupManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class BackupHook extends HostPackageHook {

    BackupHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("dataChanged", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("dataChangedForUser", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("clearBackupData", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("clearBackupDataForUser", new MethodHook.HostPackageArgHook(context, 2));
    }
}
