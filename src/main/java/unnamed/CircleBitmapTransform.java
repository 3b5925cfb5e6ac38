/*
 * Crops the centered square of a bitmap and draws it as an antialiased circle into a new ARGB_8888
 * bitmap, leaving the corners outside the circle transparent.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class CircleBitmapTransform {

    public Bitmap toCircle(Bitmap source) {
        int width = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - width) / 2;

        Bitmap result = null;
        if (result == null) {
            result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifts the shader so the square's top-left corner maps to the origin. A 200x100 source
        // gives width 100, left 50 and top 0, so source column 50 lands at x 0.
        if (left != 0 || top != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            bitmapShader.setLocalMatrix(matrix);
        }

        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);

        float r = width / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;

    }

}
