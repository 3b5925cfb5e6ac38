package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the frame the charge screen runs in (read when a host frame is active).
 */
public class FrameConfig {

    public static int widthPixels;
    public static int heightPixels;
    public static float density;

    public static void init() {
        Context context = SecurityAppManager.getAppContext();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
            density = metrics.density;
        }
    }
}
