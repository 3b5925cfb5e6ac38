package com.qihoo360.newssdk.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Translucent status bar for the article pages.
 */
public class ImmersiveUtils {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The status bar's height when pages draw under it, else 0. */
    public static int getStatusBarHeightIfNeeded() {
        if (!isSupported()) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarTranslucent(Window window) {
        if (isSupported() && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
