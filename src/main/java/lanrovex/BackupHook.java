package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("dataChanged", new c.b(context, 0));
        hooks.put("dataChangedForUser", new c.b(context, 1));
        hooks.put("clearBackupData", new c.b(context, 1));
        hooks.put("clearBackupDataForUser", new c.b(context, 2));
    }
}
