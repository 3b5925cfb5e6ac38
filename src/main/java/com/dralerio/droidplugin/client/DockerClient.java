package com.dralerio.droidplugin.client;

import android.app.ActivityThread;
import android.app.Application;

/**
 * The client side of a process: which virtual user (vuid) it runs for and whether it is one of
 * the host's ":Plugin<n>" stub processes.
 */
public class DockerClient {
    public static final int MY_PID = android.os.Process.myPid();
    public static final int MY_UID = android.os.Process.myUid();
    private static volatile int defaultVuid = -1;
    private static volatile String pluginProcessName;

    public static Object getActivityThread() {
        return ActivityThread.currentActivityThread();
    }

    public static int getDefaultVuid() {
        return defaultVuid;
    }

    public static void setDefaultVuid(int vuid) {
        defaultVuid = vuid;
    }

    /** The virtual uid this process's calls carry to the plug-in manager: the user it runs for. */
    public static int obtainVuid() {
        return defaultVuid;
    }

    public static boolean hasVuid() {
        return defaultVuid != -1;
    }

    /** A plug-in process is one of the ":Plugin<n>" stub processes of the host. */
    public static boolean hasVpid() {
        String name = Application.getProcessName();
        return name != null && name.contains(":Plugin");
    }

    /** The plug-in process this stub process was prepared as, else the real process name. */
    public static String getProcessName() {
        String name = pluginProcessName;
        return name != null ? name : Application.getProcessName();
    }

    /** The plug-in process this stub process was prepared as, else the host package. */
    public static String getPackageName() {
        String name = pluginProcessName;
        return name != null ? name : ActivityThread.currentPackageName();
    }

    /** Set once a stub process is prepared for a plug-in (core.PluginProcessManager). */
    public static void setPluginProcessName(String name) {
        pluginProcessName = name;
    }
}
