package com.dralerio.droidplugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.msdocker.utils.SecExtraUtil;

/**
 * Monitor the availability of external storage applications，
 * And then update the package database.
 */
public class ExternalAppsReceiver extends BroadcastReceiver {

    /**
     * Highest priority so this receiver sees the broadcast before lower-priority receivers in the
     * same process.
     */
    public void registerForExternalApps(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system can deliver a null intent; nothing to update then.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // Assumes the extra is present; a null array makes the loop throw.
            String list[] = SecExtraUtil.getStringArrayExtra(intent, Intent.EXTRA_CHANGED_PACKAGE_LIST);

            PackageManager pm = context.getPackageManager();

            for (String pkg : list) {
                // A package that vanished or a failed remote call skips just that package, and the
                // rest are still registered.
                try {
                    PackageInfo info = pm.getPackageInfo(pkg, 0);
                    PluginPackageManager.getInstance().registerPackage(info, null, true, 0);
                } catch (PackageManager.NameNotFoundException | RemoteException e) {
                }
            }
        }
    }
}
