/*
 * A vertical LinearLayout that slides a header in and out by changing its own top padding between
 * 0 and mPaddingOffset as the user drags vertically. When attached, it measures the top part,
 * pulls itself up by a negative top margin of that size and starts with full padding.
 * onInterceptTouchEvent takes over a drag once it passes the touch slop in a direction the padding
 * can still move. onTouchEvent then moves the padding by half the finger travel, clamped to the
 * range, and on release animates the padding to one end. Every padding change is passed to the
 * hosting SubChannelActivity through headerPadding.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.page.SubChannelActivity;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ScrollViewContainer extends LinearLayout {

    private ViewGroup mTopPart;
    private ViewGroup mBottomPart;

    GestureDetector mDetector;

    private int mTouchSlop;
    private int mDownY;
    private int mLastY;
    private int mNowY;

    private SubChannelActivity mActivity;

    private int mTitleHeight;
    private float mMinimumVelocity;
    private float mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Top part height minus mTitleHeight, set in onAttachedToWindow and used as the upper bound
     * for top padding; for example, a 250 px top part with a 150 px title gives 100.
     */
    private int mPaddingOffset;

    public ScrollViewContainer(Context context) {
        super(context);
        init();
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTitleHeight = DensityUtil.dip2px(getContext(), 50);
        // The cast means this view can only be built with a SubChannelActivity context; any other
        // context throws ClassCastException here.
        mActivity = (SubChannelActivity) getContext();
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.getTouchSlop();
        mMinimumVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        mMaximumVelocity = ViewConfiguration.get(getContext())
                .getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is used so readings are not shifted by this view's own padding changes
            // during the drag.
            mDownY = (int) ev.getRawY();
            mLastY = mDownY;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mNowY = (int) ev.getRawY();
            mLastY = mDownY;
            // Upward travel beyond the slop while padding is at its maximum starts a drag; setting
            // mLastY to the current point makes the first delta in onTouchEvent start from here.
            if (mNowY - mDownY < -mTouchSlop && getPaddingTop() == mPaddingOffset) {
                // header 在下位，滚动topPart
                mLastY = mNowY;
                return true;
            } else if (mNowY - mDownY > mTouchSlop && getPaddingTop() == 0
                       && mActivity.isEnableIntercept()) {
                // header 在上位，滚动bottomPart
                return true;
            }
        }
        // Down events and small moves are never intercepted, so children still get taps and short
        // scrolls.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker is obtained per gesture and released on up, cancel or detach.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        mNowY = (int) event.getRawY();
        // The padding follows half the finger travel: a 30 px move changes it by 15, and integer
        // division turns a 1 px move into 0.
        int delta = (mNowY - mLastY) / 2;
        mLastY = mNowY;
        // Read once before the switch so both the clamping and the release durations use the
        // padding as it was before this event.
        int paddingTop = getPaddingTop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (delta >= 0) {
                    // Clamped at the top of the range: with offset 100, padding 90 and delta 20,
                    // padding becomes 100, not 110.
                    if (getPaddingTop() + delta >= mPaddingOffset) {
                        setPadding(0, mPaddingOffset, 0, 0);
                    } else {
                        setPadding(0, delta + paddingTop, 0, 0);
                    }
                } else {
                    if (getPaddingTop() + delta <= 0) {
                        setPadding(0, 0, 0, 0);
                    } else {
                        setPadding(0, delta + paddingTop, 0, 0);
                    }
                }
                mActivity.headerPadding(getPaddingTop());
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the system maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                // Positive Y velocity means the finger moved down the screen.
                int initialVelocity = (int) velocityTracker.getYVelocity(0);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // 两个像素间的位移时间，越小速度快
                if (initialVelocity > 0 && Math.abs(initialVelocity) > mMinimumVelocity) {
                    // Duration scales with the remaining distance: with mPaddingOffset 400 and
                    // padding 200, time is 150 ms. If mPaddingOffset is 0 this divides by zero and
                    // the float result becomes NaN or infinity before the int cast.
                    int time = (int) ((mPaddingOffset - paddingTop) * 300.0f / mPaddingOffset);
                    // Returning false after starting a fling animation skips the superclass
                    // handling of this up event.
                    animHeaderPadding(paddingTop, mPaddingOffset, time);
                    return false;
                } else if (initialVelocity < 0 && Math.abs(initialVelocity) > mMinimumVelocity) {
                    int time = (int) (paddingTop * 300.0f / mPaddingOffset);
                    animHeaderPadding(paddingTop, 0, time);
                    return false;
                } else if (paddingTop != 0) {// 复位
                    int time = (int) ((mPaddingOffset - paddingTop) * 300.0f / mPaddingOffset);
                    animHeaderPadding(paddingTop, mPaddingOffset, time);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases the tracker without animating, so the padding stays
                // wherever the drag left it.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void animHeaderPadding(int start, int end, int time) {
        // ObjectAnimator drives the "headerPaddingTop" property by calling setHeaderPaddingTop on
        // each frame, so that setter's name must stay in step with this string.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "headerPaddingTop", start, end)
                .setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void setHeaderPaddingTop(int paddingTop) {
        setPadding(0, paddingTop, 0, 0);
        // Reports the padding read back after it is set, keeping the activity in step during
        // animations.
        mActivity.headerPadding(getPaddingTop());
    }

    public void addTopPart(ViewGroup topPart) {
        // Must be called before the view is attached, because onAttachedToWindow measures this
        // part; if it is still null, it measures as 0.
        mTopPart = topPart;
    }

    public void addBottomPart(ViewGroup bottomPart) {
        mBottomPart = bottomPart;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Example: a measured top part of 300 px and a 150 px title give an offset of 150, so the
        // margin becomes -150 and the padding 150.
        mPaddingOffset = measureView(mTopPart) - mTitleHeight;
        setMarginTop(-mPaddingOffset);
        setPadding(0, mPaddingOffset, 0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases a tracker left by a gesture that ended with detachment instead of an up or
        // cancel event.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int measureView(View v) {
        if (v == null) {
            return 0;
        }
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width comes from an unspecified parent spec of size 0 combined with the child's width
        // setting.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // A positive fixed height is measured exactly; wrap_content or match_parent are measured
        // unspecified, so the view reports its natural height.
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(width, height);
        return v.getMeasuredHeight();
    }

    /**
     * 设置控件margin top
     */
    public void setMarginTop(int margin) {
        // The cast requires the parent to give this view MarginLayoutParams or a subclass; other
        // param types throw ClassCastException.
        MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        if (p == null) {
            p = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            p.topMargin = margin;
            setLayoutParams(p);
        } else {
            p.topMargin = margin;
        }
        requestLayout();
    }
}
