package com.dralerio.droidplugin.hook.hiddenapi;

import com.dralerio.helper.Log;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API limits of API 28+ for this process, so the engine's reflection on framework
 * internals keeps working.
 */
public class LibPieAdapterTools {
    private static final String TAG = "LibPieAdapterTools";

    /**
     * Exempts every class ("L" prefixes them all) through VMRuntime.setHiddenApiExemptions, found
     * by reflecting through Class's own methods so that the lookup runs as a framework call.
     * Returns false when the runtime refuses.
     */
    public static boolean bypass4() {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[]{String[].class});
            setHiddenApiExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "bypass4", e);
            return false;
        }
    }
}
