package com.dralerio.droidplugin.utils;

import com.dralerio.droidplugin.PluginApplication;

import lanrovex.ContextInitializer;

/**
 * Which start-up chores the current process of the host takes on.
 */
public class ProcessChecker {

    /**
     * The proc_maps_ copies in the cache belong to processes of earlier runs; the host's main
     * process, which starts first, clears them.
     */
    public static boolean shouldDeleteProcMaps() {
        String processName = PluginApplication.getProcessName();
        return processName != null && processName.equals(PluginApplication.getAppContext().getPackageName());
    }

    /**
     * The plug-in manager's own process (the one the manifest gives CoreService), where its
     * server instance lives.
     */
    public static boolean isPluginProcess() {
        return ContextInitializer.isServerProcess();
    }
}
