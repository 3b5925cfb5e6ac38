package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

/**
 * dp conversion, drawables to bitmaps, and taking the launch float window off the screen.
 */
public class DrawableConverter {

    public static int dip2px(Context context, float dp) {
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /** Removes the window if it is still attached; a failing removal is ignored. */
    public static void removeFloatwin(WindowManager windowManager, View floatwin) {
        if (windowManager == null || floatwin == null || floatwin.getParent() == null) {
            return;
        }
        try {
            windowManager.removeView(floatwin);
        } catch (Exception e) {
        }
    }

    public static void removeFloatwin(Context context, View floatwin) {
        removeFloatwin((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE), floatwin);
    }

    public static void hideFloatwin(Context context, View floatwin) {
        if (floatwin != null) {
            floatwin.setVisibility(View.GONE);
        }
    }
}
