/*
 * Shows a tick text over a ring-shaped progress background, and can wrap a click listener that is
 * already set so each click also reports a stat event. startCountdown builds the drawable and
 * installs it as the background, and the setBackground override picks the call that the running
 * platform supports.
 */
package com.qihoo.magic.splash.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import unnamed.AnimatedProgressDrawable;
import unnamed.ReflectUtils;
import unnamed.RingProgressDrawable;
import unnamed.StatReporter;

public class SplashSkipBtn extends TextView {

    private AnimatedProgressDrawable progressDrawable;

    public SplashSkipBtn(Context context) {
        super(context);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until startCountdown has created the drawable.
     */
    public void stopAnimation() {
        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }

    /**
     * Each call builds a fresh RingProgressDrawable and replaces the previous background; the
     * interpolator, listener and duration are applied before it becomes the background, and this
     * method does not start it.
     */
    public void startCountdown(String tickText, int arcColor, int ringColor, int arcWidth, long duration, Interpolator interpolator, AnimatedProgressDrawable.ProgressListener listener) {
        setText(tickText);
        progressDrawable = new RingProgressDrawable(arcColor, ringColor, arcWidth);
        progressDrawable.setInterpolator(interpolator);
        progressDrawable.setListener(listener);
        progressDrawable.setDuration(duration);
        setBackground(progressDrawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // setBackground exists only from API 16, so older platforms fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackgroundDrawable(background);
        } else {
            super.setBackground(background);
        }
    }

    /**
     * Captures the listener once, so it must be called after the real click listener is set; a
     * later setOnClickListener replaces this wrapper.
     */
    public void hookClickListener(final String statId) {
        Object object = ReflectUtils.getField(getClass().getName(), SplashSkipBtn.this, "");
        // If the reflective lookup yields null, the button is left unchanged.
        if (object == null) {
            return;
        }
        final OnClickListener originListener = (OnClickListener) ReflectUtils.getField(object.getClass().getName(), object, "mOnClickListener");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original listener runs first and the stat event is reported after it; with
                // no original listener, only the report happens.
                if (originListener != null) {
                    originListener.onClick(SplashSkipBtn.this);
                }
                StatReporter.reportCustomEvent(statId);
            }
        });
    }

}
