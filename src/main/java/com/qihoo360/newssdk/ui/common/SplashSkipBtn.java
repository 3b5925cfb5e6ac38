package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * The skip button of a splash ad: its text over a countdown ring (LevelAnimDrawable) that tells
 * the listener when the time is up.
 */
public class SplashSkipBtn extends TextView {
    private LevelAnimDrawable mDrawable;

    public SplashSkipBtn(Context context) {
        super(context);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(String text, int bgColor, int ringColor, int arcColor, long duration,
                     Interpolator interpolator, LevelAnimDrawable.LvlAnimListener listener) {
        setText(text);
        if (mDrawable != null) {
            mDrawable.cancel();
        }
        mDrawable = new LevelAnimDrawable(bgColor, ringColor, arcColor, DensityUtil.dip2px(getContext(), 2),
                duration, interpolator, listener);
        setBackground(mDrawable);
    }

    public void startAnim() {
        if (mDrawable != null) {
            mDrawable.start();
        }
    }

}
