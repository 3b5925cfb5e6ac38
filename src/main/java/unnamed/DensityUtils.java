package unnamed;

import android.app.Activity;

/**
 * Screen helpers (dp conversions live in DisplayUtils).
 */
public class DensityUtils {

    /** True when the activity is gone or going, so its dialogs must not be touched. */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
