/*
 * Forwards this RelativeLayout's touch, click and draw calls to a CommonRippleHelper bound to it,
 * passing touch events only while the layout is clickable. It also passes clearRipple,
 * releaseRipple and disableRipple straight through to the helper.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CommonRippleRelativeLayout extends RelativeLayout {

    private final CommonRippleHelper mRippleHelper;

    public CommonRippleRelativeLayout(Context context) {
        this(context, null);
    }

    public CommonRippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed for onDraw to run at all on a ViewGroup, and onDraw is where the helper paints.
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only clickable layouts show a ripple.
        if (!isClickable()) {
            // An unclickable layout never feeds the helper, but touch events still reach the
            // children as usual.
            return super.dispatchTouchEvent(ev);
        }
        mRippleHelper.onRippleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        // While the ripple is being drawn, the helper takes over the click.
        if (mRippleHelper.isDrawRippleDrawing()) {
            mRippleHelper.performClick();
            // Returns true without calling super, so no click listener fires from this layout.
            return true;
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is drawn beneath whatever super.onDraw and the children draw afterwards.
        mRippleHelper.onRippleDraw(canvas);
        super.onDraw(canvas);
    }

    public void clearRipple() {
        mRippleHelper.clearRipple();
    }

    public void releaseRipple() {
        mRippleHelper.releaseRipple();
    }

    public void disableRipple() {
        mRippleHelper.disableRipple();
    }
}
