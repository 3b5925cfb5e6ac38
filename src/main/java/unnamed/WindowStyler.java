/*
 * Prepares a window as a full-screen, title-less, transparent screen that can appear over the lock
 * screen and dismiss the keyguard.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

public class WindowStyler {
    public static void setupFullscreenWindow(Window window) {
        // requestFeature must come before the window's content is set, or it throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        wl.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        wl.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
