/*
 * Initializes the ad SDK once per process, passing callbacks that forward SDK stat events to
 * StatReporter, a preference source backed by the "ms_ads" store, and the two icon ad handlers. On
 * success RuntimeFlag is enabled; on any Throwable a failure event is reported, the flag is
 * disabled and the AdHotLaunchController singleton is created. The initialized flag is set in
 * finally either way, so a failed attempt is not retried.
 */
package unnamed;

import android.content.SharedPreferences;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.HashMap;

public class AdInitializer {
    /**
     * Set after the first attempt whatever its outcome.
     */
    private static boolean initialized = false;
    /**
     * Captured once when the class loads.
     */
    private static final boolean debugEnabled = Environment2.debug;
    public static void initializeAds() {
        if (initialized) {
            return;
        }
        try {
            AdSdkManager.init(DockerApplication.getAppContext(), debugEnabled, null, new ReportCallback() {
                @Override
                public void onEvent(String event) {
                    StatReporter.reportEventForPackage(event);
                }

                @Override
                public void onEventWithCount(String event, int count) {
                    StatReporter.reportEventWithCount(event, count);
                }

                @Override
                public void onEventWithParams(String event, HashMap params) {
                    StatReporter.reportEventIfNotEmpty(event, params);
                }
            }, new PreferencesSource() {
                @Override
                public SharedPreferences getPreferences() {
                    return Pref.getSharedPreferences("ms_ads");
                }
            }, new ApullIconAdHandler(), new WdjIconAdHandler());
            // Reached only when init returns without throwing.
            RuntimeFlag.setEnabled(true);
        } catch (Throwable e) {
            e.printStackTrace();
            // Reports the failure with the value 10 passed as a string.
            StatReporter.reportMagicMultipleInject(String.valueOf(10));
            RuntimeFlag.setEnabled(false);
            AdHotLaunchController.getInstance();
        } finally {
            // Runs even after a failure, which blocks any later attempt.
            initialized = true;
        }
    }

}
