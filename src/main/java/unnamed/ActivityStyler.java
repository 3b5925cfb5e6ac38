package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The full-screen sign-in screens are the ones chosen for secure windows: their content stays
 * out of screenshots and the recent-apps preview.
 */
public class ActivityStyler {

    public static void applyStyle(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
