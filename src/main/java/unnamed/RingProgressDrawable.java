/*
 * Draws a circular countdown: a filled background circle, then a stroked arc whose sweep shrinks
 * as the drawable level rises, then a smaller inner circle on top that covers the inside of the
 * arc. The arc is drawn in a square centred on the longer side of the bounds, so it stays round in
 * a non-square area.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class RingProgressDrawable extends AnimatedProgressDrawable {

    private Paint arcPaint;
    private Paint innerPaint;
    private Paint backgroundPaint;

    public RingProgressDrawable(int background, int inner, int arc) {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(arc);
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(inner);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(background);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
    }

    @Override
    public void draw(Canvas canvas) {
        // level runs from 0 to 10000
        float angle = 360 - getLevel() * 0.036f;
        Rect rect = getBounds();
        float centerX = rect.exactCenterX();
        float centerY = rect.exactCenterY();
        float W = 2 * centerX;
        float H = 2 * centerY;
        float minSide = Math.min(W, H);
        float maxSide = Math.max(W, H);
        // Half the difference between the sides centres the square on the longer axis: for 100 by
        // 60, range is 20 and the arc box is (23, 3, 77, 57).
        float range = (maxSide - minSide) / 2;
        canvas.drawCircle(centerX, centerY, minSide / 2, backgroundPaint);
        if (centerY >= centerX) {
            canvas.drawArc(new RectF(3, 3 + range, minSide - 3, maxSide - range - 3), -90,
                    -angle, false, arcPaint);
        } else {
            canvas.drawArc(new RectF(3 + range, 3, maxSide - range - 3, minSide - 3), -90,
                    -angle, false, arcPaint);
        }
        // Drawn last with radius minSide / 2 - 3, so it paints over the inner part of the 3-pixel
        // arc stroke.
        canvas.drawCircle(centerX, centerY, minSide / 2 - 3, innerPaint);
    }
}
