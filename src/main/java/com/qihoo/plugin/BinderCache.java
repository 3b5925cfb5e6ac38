/*
 * Keeps a process-wide, two-level table of binders, looked up first by package name and then by a
 * caller-chosen key, with synchronized put, remove and lookup. Each method ignores calls with an
 * empty package name or key, and putBinder never stores a null binder.
 */
package com.qihoo.plugin;

import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BinderCache {

    /**
     * An inner map is created on the first put for a package. It stays in place even after its
     * last key is removed.
     */
    private final Map<String, Map<String, IBinder>> binders = new HashMap<String, Map<String, IBinder>>();
    private static BinderCache instance;

    /**
     * Creates the shared instance lazily on first call, then returns that same object on every
     * later call.
     */
    public static BinderCache getInstance() {
        if (instance == null) {
            instance = new BinderCache();
        }
        return instance;
    }

    public synchronized void putBinder(String packageName, String key, IBinder binder) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key) && binder != null) {
            Map<String, IBinder> map = binders.get(packageName);
            if (map == null) {
                map = new HashMap<String, IBinder>();
                binders.put(packageName, map);
            }

            map.put(key, binder);
        }
    }

    public synchronized void removeBinder(String packageName, String key) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key)) {
            Map<String, IBinder> map = binders.get(packageName);
            if (map != null) {
                map.remove(key);
            }
        }
    }

    public synchronized IBinder getBinder(String packageName, String key) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key)) {
            Map<String, IBinder> map = binders.get(packageName);
            if (map != null) {
                return map.get(key);
            }
        }

        return null;
    }

}
