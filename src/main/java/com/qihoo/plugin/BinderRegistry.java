/*
 * Stores binders per key, with one slot per process name inside each key. An empty process name
 * becomes "v_d" on both store and lookup, so callers that omit the process share that single
 * default slot. Writes, removals and process-aware lookups are synchronized on the instance.
 */
package com.qihoo.plugin;

import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BinderRegistry {
    private final Map<String, Map<String, IBinder>> binders = new HashMap<String, Map<String, IBinder>>();
    private static BinderRegistry instance;

    public static BinderRegistry getInstance() {
        if (instance == null) {
            instance = new BinderRegistry();
        }
        return instance;
    }

    /**
     * Stores under the default process slot by passing a null process. The emptiness and null
     * checks repeat those in putBinder.
     */
    public void addBinder(String key, IBinder binder) {
        if (!TextUtils.isEmpty(key) && binder != null) {
            putBinder(key, binder, null);
        }
    }

    public synchronized void putBinder(String key, IBinder binder, String process) {
        if (!TextUtils.isEmpty(key) && binder != null) {
            if (TextUtils.isEmpty(process)) {
                process = "v_d";
            }

            Map<String, IBinder> map = binders.get(key);
            if (map == null) {
                map = new HashMap<String, IBinder>();
                binders.put(key, map);
            }

            // A second put for the same key and process replaces the earlier binder.
            map.put(process, binder);
        }
    }

    /**
     * Drops every process slot for the key at once. removeBinder clears one slot only, and given
     * an empty process it does nothing rather than mapping it to "v_d".
     */
    public synchronized void removeBinders(String key) {
        if (!TextUtils.isEmpty(key)) {
            binders.remove(key);
        }
    }

    public synchronized void removeBinder(String key, String process) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(process)) {
            Map<String, IBinder> map = binders.get(key);
            if (map != null) {
                map.remove(process);
            }
        }
    }

    public IBinder getBinder(String key) {
        return getBinderForProcess(key, null);
    }

    /**
     * Example: after putBinder("k", b, null), both getBinder("k") and getBinderForProcess("k", "")
     * return b, because both lookups map to "v_d".
     */
    public synchronized IBinder getBinderForProcess(String key, String process) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Map<String, IBinder> map = binders.get(key);
        if (map != null) {
            if (TextUtils.isEmpty(process)) {
                process = "v_d";
            }

            return map.get(process);
        }

        return null;
    }
}
