package com.dralerio.droidplugin.client;

import android.app.ActivityThread;
import android.app.Application;

/**
 * The client side of a process: which virtual user (vuid) it runs for and whether it is one of
 * the host's ":Plugin<n>" stub processes.
 */
public class DockerClient {
    private static volatile int defaultVuid = -1;

    public static int getDefaultVuid() {
        return defaultVuid;
    }

    public static void setDefaultVuid(int vuid) {
        defaultVuid = vuid;
    }

    public static boolean hasVuid() {
        return defaultVuid != -1;
    }

    /** A plug-in process is one of the ":Plugin<n>" stub processes of the host. */
    public static boolean hasVpid() {
        String name = getProcessName();
        return name != null && name.contains(":Plugin");
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static String getPackageName() {
        return ActivityThread.currentPackageName();
    }
}
