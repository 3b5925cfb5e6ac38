/*
 * Stores and reads per-package icon files in a pri_icons folder under the app's files directory:
 * <package>.png holds the plain icon and <package>_pri.png a second bitmap. createIconFile gives
 * callers a freshly emptied file to write into. hasIcon, loadIconDrawable and loadPriIconBitmap
 * look files up and return false or null when they are absent. roundCorners is a standalone helper
 * that masks a bitmap to rounded corners.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.qihoo.magic.DockerApplication;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class PriIconCache {
    private static final String TAG = PriIconCache.class.getName();

    private static String getPriIconFileName(String packageName) {
        // For example, package a.b gives the file name a.b_pri.png.
        return String.format(Locale.getDefault(), "%s_pri.png", packageName);
    }

    private static String getIconFileName(String packageName) {
        return String.format("%s.png", packageName);
    }

    public static File getIconFile(Context context, String pkgName) {
        return createIconFile(context, pkgName, getIconFileName(pkgName));
    }

    /**
     * Returns null only when the folder cannot be created. An existing file with the same name is
     * deleted and recreated empty, which discards a cached icon. An IOException from createNewFile
     * is ignored, and the File is still returned even if it does not exist on disk.
     */
    public static File createIconFile(Context context, String pkgName, String fileName) {
        File dataFolder = new File(context.getFilesDir(), "pri_icons");
        if (!dataFolder.exists()) {
            if (!dataFolder.mkdirs()) {
                return null;
            }
        }
        File file = new File(dataFolder, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * Checks only the plain <package>.png name, not the _pri file, and uses the application
     * context, so callers need no context of their own.
     */
    public static boolean hasIcon(String packageName) {
        Context context = DockerApplication.getAppContext();
        File dataFolder = new File(context.getFilesDir(), "pri_icons");
        File file = new File(dataFolder, getIconFileName(packageName));
        return file.exists();
    }

    public static Drawable loadIconDrawable(String packageName) {
        Context context = DockerApplication.getAppContext();
        File dataFolder = new File(context.getFilesDir(), "pri_icons");
        File file = new File(dataFolder, getIconFileName(packageName));
        if (file.exists()) {
            // createFromPath returns null when the file cannot be decoded, such as an empty file
            // left by createIconFile before anything is written to it.
            return Drawable.createFromPath(file.getAbsolutePath());
        }
        return null;
    }

    public static Bitmap loadPriIconBitmap(String packageName) {
        Context context = DockerApplication.getAppContext();
        File dataFolder = new File(context.getFilesDir(), "pri_icons");
        File file = new File(dataFolder, getPriIconFileName(packageName));
        if (file.exists()) {
            // decodeFile likewise returns null for a file that exists but holds no decodable
            // image.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Draws an opaque rounded rectangle the size of the bitmap, then draws the bitmap with SRC_IN,
     * so source pixels survive only inside the rectangle and the corners stay transparent. pixels
     * is the corner radius; for example, 10 on a 100x100 bitmap rounds each corner with radius 10.
     * A new ARGB_8888 bitmap is returned and the input is only read.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        Bitmap roundCornersImage =
                Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornersImage);

        // Under SRC_IN only this color's alpha matters, because its RGB is replaced by the source
        // pixels.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornersImage;
    }
}
