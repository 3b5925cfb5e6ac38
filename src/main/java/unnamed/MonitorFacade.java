/*
 * Static facade over one lazily created ChargeScreenController: each entry point creates it on
 * first use and swallows any Throwable the controller throws.
 */
package unnamed;

public class MonitorFacade {
    
    private static final String                  TAG     = MonitorFacade.class.getSimpleName();
    private static ChargeScreenController monitor = null;
    
    private static boolean ensureMonitor() {
        if (monitor == null) {
            monitor = new ChargeScreenController();
        }
        // Always true, so each caller's guard never skips the call.
        return true;
    }
    
    public static void startMonitor() {
        Logger4.logDebug(TAG, "init");
        if (ensureMonitor()) {
            try {
                monitor.init();
            } catch (Throwable t) {
            }
        }
    }
    
    /**
     * Logs the same tag text as startMonitor but calls the controller's startMonitor, whereas
     * startMonitor calls init.
     */
    public static void enableMonitor() {
        Logger4.logDebug(TAG, "init");
        if (ensureMonitor()) {
            try {
                monitor.startMonitor();
            } catch (Throwable t) {
            }
        }
    }
    
    public static void stopMonitor() {
        Logger4.logDebug(TAG, "stopMonitor");
        if (ensureMonitor()) {
            try {
                monitor.stopMonitor();
            } catch (Throwable t) {
            }
        }
    }

}
