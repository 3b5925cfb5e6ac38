package com.dralerio.droidplugin.pm;

import android.content.ComponentName;

import java.util.HashMap;

/**
 * PluginManagerClient's cache of component infos by component and flags, and of the stub chosen
 * for a plug-in component.
 */
public class InfoCache {
    private final HashMap<String, Object> infos = new HashMap<>();
    private final HashMap<Object, Object> stubs = new HashMap<>();

    private static String key(ComponentName componentName, int flags) {
        return componentName.flattenToShortString() + "#" + flags;
    }

    public synchronized Object get(ComponentName componentName, int flags) {
        return componentName != null ? infos.get(key(componentName, flags)) : null;
    }

    /**
     * A null info is not cached, so the next lookup asks the manager again.
     */
    public synchronized void put(ComponentName componentName, int flags, Object info) {
        if (componentName != null && info != null) {
            infos.put(key(componentName, flags), info);
        }
    }

    public synchronized Object getStub(Object pluginInfo) {
        return pluginInfo != null ? stubs.get(pluginInfo) : null;
    }

    public synchronized void putStub(Object pluginInfo, Object stubInfo) {
        if (pluginInfo != null && stubInfo != null) {
            stubs.put(pluginInfo, stubInfo);
        }
    }
}
