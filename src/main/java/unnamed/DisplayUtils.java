package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Converts dp to pixels and sets up a translucent status bar above a view tagged "IMMERSE_TAG".
 * Each method catches its own exceptions and falls back to a default or does nothing.
 */
public class DisplayUtils {
    private static final String TAG = DisplayUtils.class.getSimpleName();

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 25 dp at density 1.5 gives 37.5
     * + 0.5 = 38 px. Returns 0 if the lookup throws, for example with a null context.
     */
    public static int dpToPx(Context context, float pDp) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int)(pDp * scale + 0.5f);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * From KitKat on, makes the status bar translucent. It then pads the tagged view's top by the
     * status bar height, so its content sits below the bar. Earlier versions are left unchanged.
     */
    public static void applyImmersive(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View view = activity.getWindow().getDecorView().findViewWithTag("IMMERSE_TAG");

                if (view != null) {
                    view.setPadding(0, getStatusBarHeight(activity), 0, 0);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Colors the tagged view, which sits behind the translucent status bar, only on KitKat and
     * later.
     */
    public static void setImmersiveColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View view = activity.getWindow().getDecorView().findViewWithTag("IMMERSE_TAG");

                if (view != null) {
                    view.setBackgroundColor(color);
                }
            }
        }
        catch (Exception e) {
        }
    }

    // get the height of status bar in PX
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's "status_bar_height" dimension. If the lookup fails or yields 0, 25
        // dp converted through dpToPx is returned instead.
        int statusBarHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        catch (Exception e) {
        }

        return statusBarHeight == 0 ? dpToPx(context, 25) : statusBarHeight;
    }
}
