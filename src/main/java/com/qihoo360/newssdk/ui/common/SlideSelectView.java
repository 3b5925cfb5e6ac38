package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of labelled stops on a line (the font sizes of the share panel); a tap or drag picks the
 * nearest stop and tells the listener its index.
 */
public class SlideSelectView extends View {

    public interface onSelectListener {
        void onSelect(int ind);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mStrings = new String[0];
    private int mCurrentPosition;
    private onSelectListener mListener;

    public SlideSelectView(Context context) {
        super(context);
    }

    public SlideSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setString(String[] strings) {
        mStrings = strings != null ? strings : new String[0];
        invalidate();
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    private float stopX(int i) {
        int pad = getHeight() / 2;
        if (mStrings.length < 2) {
            return getWidth() / 2f;
        }
        return pad + (getWidth() - 2f * pad) * i / (mStrings.length - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mStrings.length == 0) {
            return false;
        }
        int nearest = 0;
        for (int i = 1; i < mStrings.length; i++) {
            if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                nearest = i;
            }
        }
        if (nearest != mCurrentPosition) {
            mCurrentPosition = nearest;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onSelect(mCurrentPosition);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStrings.length == 0) {
            return;
        }
        float lineY = getHeight() * 0.7f;
        mPaint.setColor(Color.parseColor("#cccccc"));
        mPaint.setStrokeWidth(2);
        canvas.drawLine(stopX(0), lineY, stopX(mStrings.length - 1), lineY, mPaint);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mStrings.length; i++) {
            boolean current = i == mCurrentPosition;
            mPaint.setColor(current ? Color.parseColor("#19b955") : Color.parseColor("#999999"));
            canvas.drawText(mStrings[i], stopX(i), getHeight() * 0.35f, mPaint);
            canvas.drawCircle(stopX(i), lineY, current ? 10 : 5, mPaint);
        }
    }
}
