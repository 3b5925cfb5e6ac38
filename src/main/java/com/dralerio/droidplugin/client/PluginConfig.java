package com.dralerio.droidplugin.client;

import com.dralerio.droidplugin.pm.PluginManagerClient;

/**
 * A virtual user's view of its plug-ins in this process: the uid each plug-in package runs under.
 * A package the manager gives a virtual uid of its own runs under that uid (it is "allowed" one);
 * any other runs under the host's uid.
 */
public class PluginConfig {
    private final int userId;

    private PluginConfig(int userId) {
        this.userId = userId;
    }

    public static PluginConfig get(int userId) {
        return new PluginConfig(userId);
    }

    public int getUserId() {
        return userId;
    }

    public String getProcessName() {
        return DockerClient.getProcessName();
    }

    public int getUid(String packageName) {
        int uid = PluginManagerClient.getInstance().getVirtualUid(packageName, -1, userId);
        return uid > 0 ? uid : DockerClient.MY_UID;
    }

    public int checkPermission(String packageName) {
        return getUid(packageName);
    }

    public boolean isAllowed(String packageName) {
        return getUid(packageName) != DockerClient.MY_UID;
    }
}
