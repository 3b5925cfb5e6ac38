/*
 * Forwards an event string to AdSdkManager.appConfig.onEvent; the event is dropped while appConfig
 * is unset.
 */
package unnamed;

public class ExternalLogger {
    public static void log(String logInfo) {
        if (AdSdkManager.appConfig != null) {
            AdSdkManager.appConfig.onEvent(logInfo);
        }
    }
}
