/*
 * Draws its image only in a bottom-anchored band whose height tracks progress against max,
 * clipping the canvas to that band in onDraw.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VerticalProgressBar extends ImageView {

    private Rect progressRect;

    private int max = 100;

    private int position;

    public VerticalProgressBar(Context context) {
        super(context);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        progressRect = new Rect();
    }

    public void setProgress(int pos) {
        position = pos;
        // The band fills from the bottom up. With max 100, pos 25 and height 200, top = (1 - 0.25)
        // * 200 = 150, so the lowest 50 pixels show. Because it uses the current size, a call made
        // before layout gives an empty band, and setMax does not recompute it.
        int top = (int) ((1f - pos * 1f / max) * getHeight());
        progressRect.set(0, top, getWidth(), getHeight());
        invalidate();
    }

    public int getProgress() {
        return position;
    }

    public void setMax(int mx) {
        this.max = mx;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // REPLACE swaps out any clip from the parent, so the image is clipped to the band alone
        // before ImageView draws.
        canvas.clipRect(progressRect, Region.Op.REPLACE);
        super.onDraw(canvas);
        canvas.restore();
    }
}
