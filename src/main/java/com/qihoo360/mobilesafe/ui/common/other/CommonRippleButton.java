/*
 * A Button that passes every touch event and every draw pass to a RippleEffect helper, and lets
 * that helper take over clicks while its animation runs.
 */
package com.qihoo360.mobilesafe.ui.common.other;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import unnamed.RippleEffect;

public class CommonRippleButton extends Button {

    private final RippleEffect rippleHelper = new RippleEffect(this);

    public CommonRippleButton(Context context) {
        this(context, null);
    }

    public CommonRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        rippleHelper.handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is drawn before super.onDraw, so the button's own text is painted over it.
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        final boolean defaultActionRunning;
        // While the ripple animates, the click is recorded with the helper instead of running the
        // default click handling now, and it is still reported as handled.
        if (rippleHelper.isAnimating()) {
            rippleHelper.markClick();
            defaultActionRunning = true;
        } else {
            defaultActionRunning = super.performClick();
        }
        return defaultActionRunning;
    }

    public void setRoundRadius(float r) {
        rippleHelper.setCornerRadius(r);
    }
}
