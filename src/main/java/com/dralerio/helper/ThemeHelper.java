package com.dralerio.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dralerio.droidplugin.pm.PluginPackageManager;

/**
 * Reads attributes of a plug-in's theme from the plug-in's own resources.
 */
public class ThemeHelper {

    private static ThemeHelper instance;
    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ThemeHelper(context);
        }
    }

    public static ThemeHelper getInstance() {
        return instance;
    }

    /**
     * The package is looked up for the default user. A theme of 0 means the application's theme.
     * Returns null on any failure.
     */
    public ThemeAttributes getAttributes(String packageName, int theme, int[] attrs) {
        try {
            ApplicationInfo ai = PluginPackageManager.getInstance().getApplicationInfo(packageName, 0, 0);
            if (ai == null || attrs == null) {
                return null;
            }
            Resources resources = new PluginContext(context, ai.sourceDir).getResources();
            Resources.Theme t = resources.newTheme();
            int resid = theme != 0 ? theme : ai.theme;
            if (resid != 0) {
                t.applyStyle(resid, true);
            }
            return new ThemeAttributes(t.obtainStyledAttributes(attrs));
        } catch (Throwable e) {
            Log.e("ThemeHelper", "getAttributes %s: %s", packageName, e);
            return null;
        }
    }

    public static class ThemeAttributes {
        public final TypedArray bundle;

        ThemeAttributes(TypedArray bundle) {
            this.bundle = bundle;
        }
    }
}
