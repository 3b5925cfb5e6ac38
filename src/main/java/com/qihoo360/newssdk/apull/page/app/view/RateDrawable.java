/*
 * Draws a row of five rating icons from a rate value in which each icon stands for 2 units. The
 * icons are chosen from three drawables with indices 0 to 2, held in static arrays shared by all
 * instances. The constructor fills the arrays once. draw walks the five slots, and the intrinsic
 * size methods report five icon widths by one icon height.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.R;

/**
 * 星级评分显示Drawable
 */
public class RateDrawable extends Drawable {

    /**
     * Loaded from the first context passed in and kept for the life of the process. The same
     * Drawable objects are shared by every instance, so draw resets their bounds before each use.
     */
    private static Drawable[] sDrawables = null;
    private static Drawable[] sDrawables2 = null;
    private final Context mContext;

    /**
     * Expected to be between 0 and 10. A negative value would index below 0 in draw.
     */
    private final int mRate;
    private boolean mDefault = true;

    public RateDrawable(Context context, int rate, boolean defaultDrawable) {
        mRate = rate;
        mContext = context.getApplicationContext();
        mDefault = defaultDrawable;
        if (sDrawables == null) {
            sDrawables = new Drawable[3];
            sDrawables[0] = context.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_0);
            sDrawables[1] = context.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_1);
            sDrawables[2] = context.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_2);
        }

        if (sDrawables2 == null) {
            sDrawables2 = new Drawable[3];
            sDrawables2[0] = context.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_0);
            sDrawables2[1] = context.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_1);
            sDrawables2[2] = context.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_2);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int rate = mRate;
        canvas.save();
        // Each slot takes up to 2 units from the rate. Rate 7 gives icons 2, 2, 2, 1, 0. Rate 10
        // gives five index-2 icons. Any rate above 10 is still drawn as five full icons.
        for (int i = 0; i < 5; ++i) {
            Drawable d;
            if (rate > 2) {
                if (mDefault) {
                    d = sDrawables[2];
                } else {
                    d = sDrawables2[2];
                }
                rate -= 2;
            } else {
                if (mDefault) {
                    d = sDrawables[rate];
                } else {
                    d = sDrawables2[rate];
                }
                rate = 0;
            }
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);

            // Moves right by one icon width, so the five icons sit side by side. canvas.restore()
            // then undoes the shifts.
            canvas.translate(d.getIntrinsicWidth(), 0);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // sDrawables is filled in the constructor, so the fallback load is used only if the array
        // is still null.
        Drawable d = null;
        if (sDrawables != null) {
            if (mDefault) {
                d = sDrawables[0];
            } else {
                d = sDrawables2[0];
            }
        } else {
            d = mContext.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_0);
        }
        return d.getIntrinsicWidth() * 5;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable d = null;
        if (sDrawables != null) {
            if (mDefault) {
                d = sDrawables[0];
            } else {
                d = sDrawables2[0];
            }
        } else {
            d = mContext.getResources().getDrawable(R.drawable.newssdk_appdetail_rating_bg_0);
        }
        return d.getIntrinsicHeight();
    }

    /**
     * Alpha and colour filters are ignored. The icons are always drawn as the resources define
     * them.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
