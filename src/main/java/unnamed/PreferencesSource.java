package unnamed;

import android.content.SharedPreferences;

/**
 * Lets the host app supply the SharedPreferences that the SDK stores its state in.
 */
public interface PreferencesSource {
    /**
     * Returns the SharedPreferences object for use by the SDK
     *
     * @return SharedPreferences for the SDK
     */
    SharedPreferences getPreferences();
}
