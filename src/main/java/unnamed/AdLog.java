/*
 * Writes debug and error logs under the tag "MS_AD_PLUGIN", and only while AdSdkManager.debugMode
 * is set.
 */
package unnamed;

import android.util.Log;

public class AdLog {
    public static void debug(String info) {
        if (AdSdkManager.debugMode) {
            Log.d("MS_AD_PLUGIN", info);
        }
    }

    public static void error(String error) {
        if (AdSdkManager.debugMode) {
            Log.e("MS_AD_PLUGIN", error);
        }
    }
}
