package com.dralerio.helper;

/**
 * Engine log: android.util.Log with printf-style arguments; the message is formatted only when
 * arguments are given.
 */
public final class Log {

    /** The host's logcat switch (LogcatController): verbose and debug lines only while it is on. */
    private static volatile boolean debugLog;

    private static volatile boolean fileLog;

    private Log() {
    }

    public static void setDebugLog(boolean enable) {
        debugLog = enable;
    }

    /** Recorded for the host's switch; this engine writes no log file of its own. */
    public static void setsFileLog(boolean enable) {
        fileLog = enable;
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (debugLog) android.util.Log.v(tag, format(msg, args));
    }

    public static void v(String tag, String msg, Throwable tr, Object... args) {
        if (debugLog) android.util.Log.v(tag, format(msg, args), tr);
    }

    public static void d(String tag, String msg, Object... args) {
        if (debugLog) android.util.Log.d(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Throwable tr, Object... args) {
        if (debugLog) android.util.Log.d(tag, format(msg, args), tr);
    }

    public static void i(String tag, String msg, Object... args) {
        android.util.Log.i(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Throwable tr, Object... args) {
        android.util.Log.i(tag, format(msg, args), tr);
    }

    public static void w(String tag, String msg, Object... args) {
        android.util.Log.w(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Throwable tr, Object... args) {
        android.util.Log.w(tag, format(msg, args), tr);
    }

    public static void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Throwable tr, Object... args) {
        android.util.Log.e(tag, format(msg, args), tr);
    }
}
