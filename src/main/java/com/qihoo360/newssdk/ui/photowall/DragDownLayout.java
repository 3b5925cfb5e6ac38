/*
 * Lets the single child be dragged downward, then throws it off screen or springs it back on
 * release. onInterceptTouchEvent takes over only a fast, mostly vertical downward move, and
 * onTouchEvent then shifts the child by each finger delta, never above its resting top.
 * FlingRunnable animates the release through setDragFrame, which passes each position on to the
 * listener.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 添加/移除的布局只允许一个
 * 封装拖拽事件,拖动之后回弹
 */
public class DragDownLayout extends FrameLayout {

    /**
     * Resting top of the child. -1000 means it is not yet recorded, and an ACTION_DOWN that finds
     * it negative stores the child's current top.
     */
    private int mOrginalY = -1000;
    private float mLastTouchY, mFirstTouchX, mFirstTouchY;
    private View child;
    private DragUpDownLayout.OnLocationChangeListener changeListener;
    private FlingRunnable flingR;
    private int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    private int minSlop;
    private boolean dragEnable = true;

    public DragDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Throws when a child already exists and another is added through addViewInLayout. This keeps
     * index 0 as the one drag target that getDragView caches.
     */
    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (getChildCount() > 0) {
            throw new RuntimeException("support add one view only");
        } else {
            return super.addViewInLayout(child, index, params, preventRequestLayout);
        }
    }

    public DragDownLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        minSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mOrginalY < 0) {
                    mOrginalY = getDragView().getTop();
                }
                mFirstTouchX = getX(ev);
                mFirstTouchY = getY(ev);
                mLastTouchY = getY(ev);
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                // Touching during a fling stops it in place and intercepts at once, so the child
                // never sees this gesture.
                if (null != flingR && !flingR.isFinish()) {
                    flingR.cancelFling();
                    result = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // Downward travel must pass the touch slop and exceed twice the sideways
                    // travel. For example, start (100,200) and now (110,260) give 60 > slop and 60
                    // > 20.
                    boolean drag = (ev.getRawY() - mFirstTouchY > minSlop) &&
                            Math.abs(ev.getRawY() - mFirstTouchY) > (2 * Math.abs(ev.getRawX() - mFirstTouchX));
                    // With units of 1000 the velocity is in pixels per second. A move slower than
                    // the minimum fling velocity is not intercepted and stays with the child.
                    result = mVelocityTracker.getYVelocity() > mMinimumVelocity && drag;
                }
                break;
        }
        // 封装使用,必须有变化才返回true,不阻止子view点击事件
        return result && dragEnable;
    }

    private float getX(MotionEvent ev) {
        return ev.getRawX();
    }

    private float getY(MotionEvent ev) {
        return ev.getRawY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Adds the movement since mLastTouchY to the current top and clamps at mOrginalY;
                // for the first handled move, mLastTouchY still holds the ACTION_DOWN position.
                // Example: original 0, top 50, last Y 300 and now 280 gives 30, while now 200
                // gives -50, so the top stays at 0.
                int moveY = (int) (getY(event) - mLastTouchY) + getDragView().getTop();
                if (moveY - mOrginalY < 0) {
                    setDragFrame(mOrginalY);
                } else {
                    setDragFrame(moveY);
                }
                mLastTouchY = getY(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                flingR = new FlingRunnable(this.getContext());
                int top = getDragView().getTop();
                flingR.fling(mOrginalY, top);
                post(flingR);
                break;
        }
        return true;
    }

    /**
     * Shifts the child so its top is at top, keeping its height. It reports delta (offset from the
     * resting top) and change (step from the previous top). child must already be set by
     * getDragView, which each caller calls first.
     */
    private void setDragFrame(int top) {
        int delta = top - mOrginalY;
        int change = top - child.getTop();
        int bottom = change + child.getBottom();
        child.layout(child.getLeft(), top, child.getRight(), bottom);
        if (null != changeListener) {
            changeListener.onLocationChange(delta, change);
        }

    }

    public View getDragView() {
        if (null == child) {
            child = getChildAt(0);
        }
        return child;
    }

    class FlingRunnable implements Runnable {
        private final OverScroller mScroller;
        private int screenHeight;
        private boolean scrollDisapper;

        public FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
            screenHeight = DensityUtil.getScreenHeight(context);
        }

        public void cancelFling() {
            scrollDisapper = false;
            mScroller.forceFinished(true);
        }

        /**
         * When top equals mOrginalY no scroll starts, and run finds the scroller finished.
         */
        public void fling(int mOrginalY, int top) {
            try {
                if (mOrginalY != top) {
                    // Past a fifth of the screen height the child flies out; otherwise it returns,
                    // both over 600 ms. With a height of 1920 the limit is 384, so an offset of
                    // 400 flies out and 300 springs back.
                    scrollDisapper = Math.abs(top - mOrginalY) > screenHeight / 5;
                    if (scrollDisapper) {
                        if (top > mOrginalY) {
                            // 向下飞出屏幕外
                            mScroller.startScroll(0, top, 0, screenHeight - top, 600);
                        } else {
                            // 向上飞出屏幕外
                            mScroller.startScroll(0, top, 0, -child.getHeight() - top, 600);
                        }
                    } else {
                        mScroller.startScroll(0, top, 0, mOrginalY - top, 600);
                    }
                }
            } catch (Exception ignore) {
            }
        }

        public boolean isFinish() {
            return mScroller.isFinished();
        }

        /**
         * Lays the child at the scroller's current Y and reposts itself each frame. Once the
         * scroll ends, only a fly-out that cancelFling did not stop reports onFinishScroll(true).
         */
        public void run() {
            try {
                if (null != getDragView() && mScroller.computeScrollOffset()) {
                    int newY = mScroller.getCurrY();

                    setDragFrame(newY);
                    postOnAnimationWrap(this);
                } else {
                    if (scrollDisapper && null != changeListener) {
                        changeListener.onFinishScroll(scrollDisapper);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    public void setChangeListener(DragUpDownLayout.OnLocationChangeListener listener) {
        changeListener = listener;
    }

    public void setDragEnable(boolean enable) {
        dragEnable = enable;
    }

    @SuppressLint("NewApi")
    private void postOnAnimationWrap(Runnable runnable) {
        // postOnAnimation needs API 16 and runs on the next frame. Older versions wait 16 ms
        // instead, about one frame at 60 Hz.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 16);
        }
    }

}
