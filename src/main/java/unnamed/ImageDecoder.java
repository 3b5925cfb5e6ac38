package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * Bitmap helpers of the ad views: an image embedded as Base64 text (the splash views' ad badge),
 * and the centre crop of CroppedImageView.
 */
public class ImageDecoder {

    /** Null when the text is not Base64 or not an image. */
    public static Bitmap decode(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return DrawableConverter.toBitmap(drawable);
    }

    /** The centre part of the bitmap with the width:height ratio asked for. */
    public static Bitmap centerCrop(Bitmap src, int width, int height) {
        if (width <= 0 || height <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int cropW = Math.min(w, (int) ((long) h * width / height));
        int cropH = Math.min(h, (int) ((long) w * height / width));
        return Bitmap.createBitmap(src, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
    }

    public static Bitmap scaleTo(Bitmap src, int width, int height) {
        if (width <= 0 || height <= 0) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
