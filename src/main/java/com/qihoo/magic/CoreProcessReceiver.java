/*
 * A BroadcastReceiver, registered in code by registerReceivers, that routes screen, package,
 * plugin and custom broadcasts. onReceive dispatches on the action. A system package removal that
 * is not part of an update removes that plugin for user 0 and starts UnInstallCleanService. System
 * package add, replace and remove restart NotifyManager2. Screen-on runs throttled statistics and
 * checks for notifications and ad policy. Plugin add and remove are reported. The one-key-clean
 * and MMBakchat actions are forwarded into the plugin manager, along with this receiver's pending
 * broadcast result.
 */
package com.qihoo.magic;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dralerio.droidplugin.client.PendingResultInfo;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.lanrovex.MSPluginManager;
import com.qihoo.magic.clean.uninstall.UnInstallCleanService;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.lang.reflect.Field;

import unnamed.AdPolicyManager;
import unnamed.NotifyManager2;
import unnamed.PushNotifier;
import unnamed.StatReporter;
import unnamed.TrialManager;
import unnamed.UserPluginHelper;

public class CoreProcessReceiver extends BroadcastReceiver {

    private static final String TAG = CoreProcessReceiver.class.getSimpleName();
    
    private boolean isValidIntent(Intent intent) {
        return StatReporter.dispatchOsEvent(intent);
    }
    
    private void onScreenOn() {
        SharedPreferences prefs = Pref.getDefaultSharedPreferences();
        long currentTimestamp = System.currentTimeMillis();
        // Reports run at most once per 8 hours. With a stored time T, a screen-on at T + 7h skips
        // the reports, and one after T + 8h reports and stores the new time. A missing key reads
        // as 0, so the first screen-on always reports.
        if (currentTimestamp > prefs.getLong("stat_report_timestamp", 0) + 8 * AlarmManager.INTERVAL_HOUR) {
            StatReporter.reportPackageCount();
            StatReporter.reportExtraInfo();
            StatReporter.reportCracked();
            // The new time is stored only after the three reports, so it marks the last report and
            // not the last screen-on.
            prefs.edit().putLong("stat_report_timestamp", currentTimestamp).commit();
        }
        // The trial notification and the ad policy check run on every screen-on; only the
        // statistics are throttled.
        if(TrialManager.shouldShowNotify()){
            PushNotifier notifier = new PushNotifier();
            notifier.showNotification();
        }
        AdPolicyManager.checkPolicyUpdate(DockerApplication.getAppContext());
    }
    
    private void onScreenOff() {}
    
    private void onPluginAdded(String packageName) {
        StatReporter.reportInstallPackage(packageName);
    }
    
    private void onPluginRemoved(String packageName) {
        StatReporter.reportRemovePackage(packageName);
    }
    
    /**
     * Removal always targets user id 0, and no callback is passed.
     */
    private void notifyPackageRemoved(Context context, int userId, String packageName) {
        UserPluginHelper.removePlugin(context, userId, packageName, null);
    }
    
    /**
     * The same instance is registered under four filters, so one onReceive serves all of them.
     * Calling this twice registers the receiver again.
     */
    public void registerReceivers(Context context) {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, screenFilter);
        
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(MSPluginManager.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(MSPluginManager.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Without the package scheme, the package and plugin actions in this filter would not
        // match their package: URIs.
        packageFilter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, packageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, packageFilter);
        }

        IntentFilter onekeycleanFilter = new IntentFilter();
        onekeycleanFilter.addAction("com.qihoo.magic.onekeyclean");
        // These custom actions are registered as exported from TIRAMISU on, so other apps can send
        // them. The package filter above is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, onekeycleanFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, onekeycleanFilter);
        }

        IntentFilter mmfilter = new IntentFilter();
        mmfilter.addAction("MMBakchatServiceStart");
        mmfilter.addAction("MMBakchatServiceStop");
        // The highest priority only changes where this receiver sits among receivers of an ordered
        // broadcast.
        mmfilter.setPriority(Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, mmfilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, mmfilter);
        }
    }
    
    private void forwardBroadcast(Intent intent) {
        Bundle extras = null;
        try {
            // mPendingResult holds the state of the broadcast being delivered. It is read through
            // reflection because the only public way to reach it, goAsync(), would also take over
            // finishing the broadcast.
            Field outfield = BroadcastReceiver.class.getDeclaredField("mPendingResult");
            if (outfield != null) {
                outfield.setAccessible(true);
                PendingResult res = (PendingResult) outfield.get(this);
                // The field is set only while a broadcast is being delivered; if it is null, no
                // result info is attached.
                if (res != null) {
                    PendingResultInfo prInfo = new PendingResultInfo(res);
                    extras = new Bundle();
                    extras.putParcelable("com.dralerio.droidplugin.broadcast.param", prInfo);
                }                
            }
        } catch (Exception e) { 
            e.printStackTrace();
        }        

        if (intent != null) {
            // A clone is forwarded so the received intent is unchanged. Clearing the component and
            // package stops the copy from staying aimed at this app's explicit target, so plugins
            // can match it by action.
            Intent preloadIntent =(Intent) intent.clone();
            preloadIntent.setComponent(null);
            preloadIntent.setPackage(null);
            intent = preloadIntent;
        }
        LanroVex.pluginManager().broadcastIntent(-1, intent, null, extras, null, -1);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) { 
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // EXTRA_REPLACING is true during an update. Only a real uninstall removes the plugin
            // and starts the cleanup service, while NotifyManager2 restarts in both cases.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                notifyPackageRemoved(context, 0, data.getSchemeSpecificPart());
                context.startService(new Intent(context, UnInstallCleanService.class)
                        .putExtra("removed_pkg_name", data.getSchemeSpecificPart()));
            }
            NotifyManager2.restart();
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            NotifyManager2.restart();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            onScreenOff();
        } else if (MSPluginManager.ACTION_PACKAGE_ADDED.equals(action)) {
            onPluginAdded(data.getSchemeSpecificPart());
        } else if (MSPluginManager.ACTION_PACKAGE_REMOVED.equals(action)) {
            onPluginRemoved(data.getSchemeSpecificPart());
        } else if ("com.qihoo.magic.onekeyclean".equals(action)) {
            // putExtra changes the received intent and returns it, so "type" = 1 is added before
            // forwarding clones it.
            forwardBroadcast(intent.putExtra("type", 1));
        } else if ("MMBakchatServiceStart".equals(action) || "MMBakchatServiceStop".equals(action)) {
            forwardBroadcast(intent);
        }
    }
}
