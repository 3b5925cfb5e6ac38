package com.dralerio.droidplugin.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a superscript bitmap in the top-right corner of the canvas it is drawn on, scaled to a
 * square of the badge size (the bitmap's own size until setBadgeSize is called).
 */
public class SuperscriptDrawable extends Drawable {

    private final Bitmap superscript;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int badgeSize;

    public SuperscriptDrawable(Bitmap superscript) {
        this.superscript = superscript;
        this.badgeSize = Math.max(superscript.getWidth(), superscript.getHeight());
    }

    public void setBadgeSize(int badgeSize) {
        this.badgeSize = badgeSize;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int right = canvas.getWidth();
        Rect dst = new Rect(right - badgeSize, 0, right, badgeSize);
        canvas.drawBitmap(superscript, null, dst, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
