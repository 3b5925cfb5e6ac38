/*
 * Forwards this LinearLayout's touch, click and draw calls to a CommonRippleHelper bound to it, so
 * the helper sees every touch event before the children do and gets the canvas in onDraw.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CommonRippleLinearLayout extends LinearLayout {

    private final CommonRippleHelper mRippleHelper;

    public CommonRippleLinearLayout(Context context) {
        this(context, null);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, so without this the helper would never get a canvas.
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mRippleHelper.onRippleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        // While the ripple is being drawn, the helper takes over the click.
        if (mRippleHelper.isDrawRippleDrawing()) {
            // super.performClick is skipped here, so the standard click listener is not fired from
            // this layout.
            mRippleHelper.performClick();
            return true;
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted first, so whatever super.onDraw and the children draw lands on top
        // of it.
        mRippleHelper.onRippleDraw(canvas);
        super.onDraw(canvas);
    }

    public void releaseRipple() {
        mRippleHelper.releaseRipple();
    }
}
