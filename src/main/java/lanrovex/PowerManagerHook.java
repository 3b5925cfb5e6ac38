package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the usage-stats service (IUsageStatsManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class PowerManagerHook extends HostPackageHook {

    PowerManagerHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("queryUsageStats", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("queryConfigurationStats", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("queryEventStats", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("queryEvents", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("queryEventsForPackage", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("isAppInactive", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("getAppStandbyBucket", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getAppStandbyBuckets", new MethodHook.HostPackageArgHook(context, 0));
    }
}
