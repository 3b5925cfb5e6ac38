/*
 * Supplies binders to the base provider. Plain and per-key lookups read from BinderRegistry, while
 * per-process and remote lookups go through j.c().a.
 */
package com.qihoo.plugin;

import android.os.IBinder;

import com.dralerio.droidplugin.pm.j;

public class BinderProvider extends BaseBinderProvider {
    @Override
    protected IBinder getBinder(String key) {
        return BinderRegistry.getInstance().getBinder(key);
    }

    @Override
    protected IBinder getBinderForProcess(String key, String subKey, int processId) {
        return j.c().a(key, subKey, "v_d", processId);
    }

    @Override
    protected IBinder getBinderForKey(String key, String subKey) {
        // The sub-key is passed to the registry as the process slot, so an empty sub-key falls
        // back to the "v_d" default there.
        return BinderRegistry.getInstance().getBinderForProcess(key, subKey);
    }

    @Override
    protected IBinder getRemoteBinder(String packageName, final String providerName, String authority, int processId) {
        return j.c().a(packageName, providerName, authority, processId);
    }

}
