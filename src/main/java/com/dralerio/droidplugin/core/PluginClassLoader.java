/*
 * Dex class loader that, on devices whose manufacturer appears in preferredManufacturers, looks a
 * class up in its own dex path before asking the parent. On all other devices it keeps the
 * standard parent-first order of DexClassLoader.
 */
package com.dralerio.droidplugin.core;

import android.os.Build;

import com.dralerio.helper.Log;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("NullableProblems")
public class PluginClassLoader extends DexClassLoader {
    private static final String TAG = PluginClassLoader.class.getSimpleName();

    private static final List<String> preferredManufacturers = new ArrayList<>();

    static {
        preferredManufacturers.add("QIKU");
    }

    public static final Map<String, ClassLoader> loadedClassLoaders = new HashMap<String, ClassLoader>();

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);

    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {

        // Upper-cases the manufacturer so the match ignores case against the upper-case entries.
        if (Build.MANUFACTURER != null && preferredManufacturers.contains(Build.MANUFACTURER.toUpperCase())) {
            try {
                Log.d(TAG, "class name :" + className);
                // findClass throws ClassNotFoundException when the class is not in this loader's
                // dex path. The catch below then falls back to super.loadClass.
                Class c = findClass(className);
                if (c != null) {
                    return c;
                }
            } catch (ClassNotFoundException e) {
                // fall back to the default parent-first loading
            }
        }

        return super.loadClass(className, resolve);
    }


}
