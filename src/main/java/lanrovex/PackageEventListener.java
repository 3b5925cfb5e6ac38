package lanrovex;

/**
 * Listener the manager hands to the process manager's package-status hooks
 * (PluginManagerBase.onPackageStatusChanged / onPackageCleared).
 */
public interface PackageEventListener {
}
