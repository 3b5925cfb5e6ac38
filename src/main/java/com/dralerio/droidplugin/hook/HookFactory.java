package com.dralerio.droidplugin.hook;

import android.app.Application;
import android.content.Context;

import com.dralerio.droidplugin.client.DockerClient;
import com.nornezo.hook.handle.PluginInstrumentation;

import lanrovex.ServiceHooker;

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
     * Before the host application's base context is attached: the ActivityThread creates the
     * plug-in's application and activities through PluginInstrumentation from here on.
     */
    public void onAttachBaseContext(Context base) {
        if (DockerClient.hasVpid()) {
            PluginInstrumentation.getInstance().checkInstrumentation();
        }
    }

    /** At the host application's onCreate: the system services are wrapped for the plug-ins. */
    public void onApplicationCreate(Context base) {
        if (DockerClient.hasVpid()) {
            ServiceHooker.installHooks(base);
        }
    }

    /**
     * Turns the native hooks of a plug-in process on or off (CrashHandler turns them off before it
     * broadcasts a plug-in's crash); the host's own processes have none.
     */
    public void setHookEnable(boolean enable) {
        if (DockerClient.hasVpid()) {
            NativeHookFactory.setHookEnable(enable);
        }
    }

    /**
     * Before a plug-in's application runs onCreate: its attach may have put its own
     * instrumentation into the ActivityThread, so PluginInstrumentation is put back in front.
     */
    public void onCallApplicationOnCreate(Context hostContext, Application app) {
        PluginInstrumentation.getInstance().checkInstrumentation();
    }
}
