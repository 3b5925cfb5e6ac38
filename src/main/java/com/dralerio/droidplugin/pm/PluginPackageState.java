package com.dralerio.droidplugin.pm;

/**
 * A plug-in package's state for one user, as the manager hands it to the process manager's
 * package-status hooks (PluginManagerBase.onPackageStatusChanged / onPackageCleared).
 */
public class PluginPackageState {
}
