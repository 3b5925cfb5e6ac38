package com.qihoo360.newssdk.apull.page.app.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * An oval filled with a background color over a shadow of the same shape, shifted down by the
 * shadow height.
 */
public class OvalDrawable extends Drawable {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowHeight;

    public void setBgColor(int color) {
        mBgPaint.setColor(color);
        invalidateSelf();
    }

    public void setShadowColor(int color) {
        mShadowPaint.setColor(color);
        invalidateSelf();
    }

    public void setShadowHeight(int height) {
        mShadowHeight = height;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawOval(new RectF(b.left, b.top + mShadowHeight, b.right, b.bottom), mShadowPaint);
        canvas.drawOval(new RectF(b.left, b.top, b.right, b.bottom - mShadowHeight), mBgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBgPaint.setAlpha(alpha);
        mShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
        mShadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
