package com.dralerio.droidplugin.client;

/** This process's IPluginClient: its connection state to the plug-in manager and its identity. */
public class PluginClient extends IPluginClient.PluginClientStub {
    private static final PluginClient INSTANCE = new PluginClient();
    private static volatile boolean queryingCoreProvider;

    private boolean connected;
    private volatile String pluginPackageName;

    public static PluginClient getInstance() {
        return INSTANCE;
    }

    /** The plug-in manager is reachable; wakes anyone waiting for it. */
    public synchronized void notifyConnected() {
        connected = true;
        notifyAll();
    }

    public static void setQueryingCoreProvider(boolean querying) {
        queryingCoreProvider = querying;
    }

    public static boolean isPluginProcess() {
        return DockerClient.hasVpid();
    }

    public static String getProcessName() {
        return DockerClient.getProcessName();
    }

    public static int getUserId() {
        return DockerClient.getDefaultVuid();
    }

    public int getCurrentUserId() {
        return DockerClient.getDefaultVuid();
    }

    public boolean isPluginLoaded() {
        return pluginPackageName != null;
    }

    public static String getPluginPackageName() {
        return INSTANCE.pluginPackageName;
    }

    @Override
    public void finishActivity(android.os.IBinder token) {
        lanrovex.ActivityRegistry.finishActivity(token);
    }

    @Override
    public android.os.IBinder acquireProvider(android.content.pm.ProviderInfo info) {
        ReceiverManager receiverManager = ReceiverManager.getInstance();
        return receiverManager != null && info != null ? receiverManager.getProviderBinder(info) : null;
    }
}
