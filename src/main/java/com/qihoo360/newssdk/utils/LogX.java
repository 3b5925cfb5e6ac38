package com.qihoo360.newssdk.utils;

import android.util.Log;

/**
 * Debug logging of the SDK.
 */
public class LogX {

    private static final int MAX_LINE = 3000;

    public static void logDebug(String tag, String msg, Object... args) {
        if (msg == null) {
            return;
        }
        String text = msg;
        if (args != null && args.length > 0) {
            try {
                text = String.format(msg, args);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder(msg);
                for (Object a : args) {
                    sb.append(' ').append(a);
                }
                text = sb.toString();
            }
        }
        Log.d(tag, text);
    }

    /**
     * Logs prefix + content in pieces, since logcat cuts long lines.
     */
    public static void printLongLog(String tag, String prefix, String content) {
        String text = (prefix == null ? "" : prefix) + content;
        for (int i = 0; i < text.length(); i += MAX_LINE) {
            Log.d(tag, text.substring(i, Math.min(text.length(), i + MAX_LINE)));
        }
    }

    public static void printStackTrace(String tag) {
        Log.d(tag, Log.getStackTraceString(new Throwable(tag)));
    }
}
