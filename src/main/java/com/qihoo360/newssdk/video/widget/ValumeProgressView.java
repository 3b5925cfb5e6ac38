package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Volume bar of the video player: a bar filled to the volume share, 0..1. */
public class ValumeProgressView extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgressPer;

    public ValumeProgressView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ValumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setProgressPer(float per) {
        mProgressPer = Math.max(0f, Math.min(1f, per));
        invalidate();
    }

    public float getProgressPer() {
        return mProgressPer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int barHeight = Math.max(4, getHeight() / 10);
        int top = getHeight() - barHeight;
        mPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        canvas.drawRect(0, top, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, top, getWidth() * mProgressPer, getHeight(), mPaint);
    }
}
