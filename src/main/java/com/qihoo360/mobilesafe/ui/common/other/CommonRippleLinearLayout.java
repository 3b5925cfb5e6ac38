/*
 * A LinearLayout that passes touches and draw passes to a RippleEffect helper when rippleEnabled
 * is set, and hands clicks to the helper while its animation runs.
 */
package com.qihoo360.mobilesafe.ui.common.other;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import unnamed.RippleEffect;

public class CommonRippleLinearLayout extends LinearLayout {
    private final RippleEffect rippleHelper;

    /**
     * Controls only touch forwarding and drawing; performClick still checks the helper's animation
     * even when this is false.
     */
    public boolean rippleEnabled = true;

    public CommonRippleLinearLayout(Context context) {
        this(context, null);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and without this call the ripple would never be
        // painted.
        setWillNotDraw(false);
        rippleHelper = new RippleEffect(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (rippleEnabled)
            rippleHelper.handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleEnabled)
            rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        final boolean defaultActionRunning;
        if (rippleHelper.isAnimating()) {
            rippleHelper.markClick();
            defaultActionRunning = true;
        } else {
            defaultActionRunning = super.performClick();
        }
        return defaultActionRunning;
    }
}
