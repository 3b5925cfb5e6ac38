package unnamed;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window flags of the charge screen: shown over the lock screen, full screen, screen kept on.
 */
public class WindowHelper {

    public static void setup(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
