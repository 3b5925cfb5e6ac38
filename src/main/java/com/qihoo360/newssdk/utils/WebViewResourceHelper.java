package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * Makes sure the system WebView's resources are loaded before a page builds its WebView.
 */
public class WebViewResourceHelper {

    private static boolean sDone;

    public static synchronized boolean addChromeResourceIfNeeded(Context context) {
        if (sDone) {
            return true;
        }
        try {
            WebView.getCurrentWebViewPackage();
            sDone = true;
        } catch (Throwable e) {
        }
        return sDone;
    }
}
