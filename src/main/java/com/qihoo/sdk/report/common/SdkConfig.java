package com.qihoo.sdk.report.common;

import android.content.Context;

import java.io.File;

/**
 * Where reports go and how often. The server address comes from the system property
 * "magic.stat.server" (the stats server; tests point it at this machine).
 */
public class SdkConfig {
    public static String primaryUrl = System.getProperty("magic.stat.server", "http://stat.example/sdk");
    public static String secondaryUrl = System.getProperty("magic.stat.server", "http://stat.example/sdk");

    private static File dir;

    public static synchronized void init(Context context) {
        if (dir == null) {
            dir = new File(context.getApplicationContext().getFilesDir(), "qhstat");
            dir.mkdirs();
        }
    }

    /** Re-reads the server address, so a changed setting applies from the next upload. */
    public static void load(Context context) {
        init(context);
        String server = System.getProperty("magic.stat.server");
        if (server != null) {
            primaryUrl = server;
            secondaryUrl = server;
        }
    }

    public static File getFile(Context context, String name) {
        init(context);
        return new File(dir, name);
    }

    /** Number of timer ticks a run of NetworkService lasts. */
    public static long getMinInterval(Context context) {
        return LocalStore.getLong(context, "MinInterval", 10);
    }

    /** Seconds a tick may lie ahead before the timer stops instead of waiting. */
    public static long getTolerance(Context context) {
        return LocalStore.getLong(context, "Tolerance", 30);
    }

    /** Upload interval in seconds of level L5 on Wi-Fi. */
    public static long getInterval(Context context) {
        return LocalStore.getLong(context, "Interval", 300);
    }

    /**
     * Bits: 0 send the last IP, 2 report the SDK's own errors, 5 probe the network after a failed
     * upload.
     */
    public static int getSwitches(Context context) {
        return (int) LocalStore.getLong(context, "Switches", 0);
    }
}
