/*
 * A view that draws a thin grey circle outline for pull-to-refresh, revealed from the top down as
 * the pull grows. Callers pass the current pull distance to setPullHeight, which stores it and
 * redraws only when it changes. onDraw clips the canvas to that distance and draws a circle that
 * fits inside the view's smaller side. A distance of zero or less draws nothing.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 用作下拉刷新的自定义圆
 *
 */

public class CricleDrawable1 extends View {

    /**
     * 圆圈的线宽
     */
    private int mCricleStroke;

    /**
     * 圆圈的画笔
     */
    private Paint mCriclePaint;

    /**
     * 当前的拉动距离
     */
    private int mPullHeight;

    public CricleDrawable1(Context context) {
        super(context);
        initPaint();
    }

    public CricleDrawable1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative distance leaves the view blank.
        if (mPullHeight > 0) {
            // With height 100 and a pull of 40, only the top 40 px of the circle show; once the
            // pull reaches the height, no clip is applied and the whole circle shows.
            if (mPullHeight < getHeight()) {
                //画的是圆，就只修剪高度就可以了
                canvas.clipRect(0, 0, getWidth(), mPullHeight);
            }

            int x = getWidth() / 2;
            int y = getHeight() / 2;

            // Example: width 60 and height 80 give x = 30, y = 40 and radius 30; the drawn radius
            // is 30 minus twice the stroke, which keeps the stroke inside the bounds.
            int radius = x < y ? x : y;

            //圆的半径为宽高较小者/2 - 2倍的圆线宽
            canvas.drawCircle(x, y, radius - mCricleStroke * 2, mCriclePaint);
        }
    }

    /**
     * 设置圆圈的当前的拉动距离
     */
    public void setPullHeight(int distance) {
        // An unchanged distance skips invalidate(), which avoids a redraw on every move event that
        // adds no pull.
        if (distance != mPullHeight) {
            mPullHeight = distance;
            invalidate();
        }
    }

    private void initPaint() {
        // The 0.5 dp value from DensityUtil sets both the stroke width and the radius inset used
        // in onDraw.
        mCricleStroke = DensityUtil.dip2px(getContext(), 0.5f);
        mCriclePaint = new Paint();
        mCriclePaint.setStyle(Paint.Style.STROKE);
        mCriclePaint.setAntiAlias(true);
        mCriclePaint.setDither(true);
        mCriclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCriclePaint.setStrokeWidth(mCricleStroke);
        mCriclePaint.setColor(0xFFA5A6A6);
    }
}
