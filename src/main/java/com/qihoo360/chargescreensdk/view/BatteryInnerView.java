/*
 * Fills the view from the bottom with a bar whose height is batteryLevel percent of the view and
 * whose color depends on the level. updateLevel stores the level and invalidates, and onDraw picks
 * the color and draws the bar.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Logger4;

/**
 * 依附于电池图的水颜色
 */

public class BatteryInnerView extends View {
    private static final String TAG = BatteryInnerView.class.getSimpleName();
    private final Context context;
    private int batteryLevel = 0;
    private final Paint paint;

    public BatteryInnerView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        setWillNotDraw(false);
        refresh();
    }

    public BatteryInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
	    setWillNotDraw(false);
        refresh();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int red = 0, green = 0, blue = 0;
        try {
            // Below 15 draws red, 15 to 49 draws orange, and 50 and up draws green.
            if (batteryLevel < 15) {
                red = 251;
                green = 60;
                blue = 50;
            } else if (batteryLevel < 50) {
                red = 255;
                green = 153;
                blue = 0;
            } else {
                red = 0;
                green = 201;
                blue = 3;
            }

            //绘制比较浅的进度
            int default_color = Color.rgb(red, green, blue);
            paint.setColor(default_color);
            int h = getHeight();
            int w = getWidth();
            // The top edge is h - h*level/100. For h = 200 and level 30 the bar spans y 140 to
            // 200. Integer division rounds the bar height down.
            canvas.drawRect(0, h - h * batteryLevel / 100, w, h, paint);
        } catch (Throwable throwable) {
        }
    }

    public void updateLevel(final int level) {
        Logger4.logDebug(TAG, "updateWithLevel " + level);
        batteryLevel = level;
        invalidate();
    }

}
