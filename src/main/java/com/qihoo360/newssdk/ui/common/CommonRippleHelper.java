package com.qihoo360.newssdk.ui.common;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import unnamed.RippleEffect;

/**
 * The ripple of the news layouts: the host's RippleEffect under the names these layouts call.
 */
public class CommonRippleHelper extends RippleEffect {

    private boolean mDisabled;

    public CommonRippleHelper(View view) {
        super(view);
    }

    public void onRippleTouch(MotionEvent ev) {
        if (!mDisabled) {
            handleTouch(ev);
        }
    }

    public void onRippleDraw(Canvas canvas) {
        if (!mDisabled) {
            draw(canvas);
        }
    }

    public boolean isDrawRippleDrawing() {
        return !mDisabled && isAnimating();
    }

    /** The click runs once the ripple has faded. */
    public void performClick() {
        markClick();
    }

    /** Lets a running ripple fade out, as a cancelled touch does. */
    public void clearRipple() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        handleTouch(cancel);
        cancel.recycle();
    }

    public void releaseRipple() {
        clearRipple();
    }

    public void disableRipple() {
        mDisabled = true;
    }
}
