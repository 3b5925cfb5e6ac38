package com.dralerio.droidplugin.hook;

import android.content.Context;

import com.dralerio.droidplugin.client.DockerClient;

/**
 * Sets up the engine's hooks. Only the host's ":Plugin<n>" processes, which run plug-ins, are
 * hooked; the host's own processes keep the system's objects.
 */
public class HookFactory {
    private static final HookFactory instance = new HookFactory();

    public static HookFactory getInstance() {
        return instance;
    }

    /**
     * Before the host application's base context is attached. In a plug-in process this is where
     * PluginInstrumentation goes into the ActivityThread (PluginInstrumentation.getInstance()
     * .checkInstrumentation()); that class is not in this build yet.
     */
    public void onAttachBaseContext(Context base) {
        if (!DockerClient.hasVpid()) {
            return;
        }
    }

    /**
     * At the host application's onCreate. In a plug-in process this is where the system services
     * are wrapped (ServiceHooker.installHooks(base)); that class is not in this build yet.
     */
    public void onApplicationCreate(Context base) {
        if (!DockerClient.hasVpid()) {
            return;
        }
    }
}
