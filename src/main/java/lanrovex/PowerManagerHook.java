package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("queryUsageStats", new c.b(context, 3));
        hooks.put("queryConfigurationStats", new c.b(context, 3));
        hooks.put("queryEventStats", new c.b(context, 3));
        hooks.put("queryEvents", new c.b(context, 2));
        hooks.put("queryEventsForPackage", new c.b(context, 2));
        hooks.put("isAppInactive", new c.b(context, 2));
        hooks.put("getAppStandbyBucket", new c.b(context, 1));
        hooks.put("getAppStandbyBuckets", new c.b(context, 0));
    }
}
