package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rounded corners (or a circle) for a layout: builds the outline on each size change, masks what
 * was drawn outside it and ignores touches outside it.
 */
public class RcLayoutHelper {

    private final float[] mRadii = new float[8];
    private final Path mClipPath = new Path();
    private final Region mAreaRegion = new Region();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCircle;

    public RcLayoutHelper(Context context, AttributeSet attrs) {
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
    }

    /** Corners in the order top-left, top-right, bottom-right, bottom-left. */
    public void setRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        int[] r = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            mRadii[2 * i] = r[i];
            mRadii[2 * i + 1] = r[i];
        }
    }

    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
        RectF area = new RectF(0, 0, w, h);
        mClipPath.reset();
        if (mCircle) {
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(area, mRadii, Path.Direction.CW);
        }
        mAreaRegion.setPath(mClipPath, new Region(0, 0, w, h));
    }

    /** Keeps what was drawn inside the outline only. */
    public void onClipDraw(Canvas canvas) {
        mClipPath.toggleInverseFillType();
        canvas.drawPath(mClipPath, mPaint);
        mClipPath.toggleInverseFillType();
    }

    public boolean shouldIgnoreTouch(MotionEvent event) {
        return !mAreaRegion.isEmpty() && !mAreaRegion.contains((int) event.getX(), (int) event.getY());
    }
}
