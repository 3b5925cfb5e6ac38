/*
 * Prefers preferences supplied by AdSdkManager.adListener, then the private "ms_ads" file of the
 * app context, and otherwise returns null; NativeAdPicker then keeps no history.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsProvider {

    public static SharedPreferences getSharedPreferences() {
        if (AdSdkManager.adListener != null) {
            return AdSdkManager.adListener.getPreferences();
        }

        if (AdSdkManager.appContext != null) {
            return AdSdkManager.appContext.getSharedPreferences("ms_ads", Context.MODE_PRIVATE);
        }

        return null;
    }
}
