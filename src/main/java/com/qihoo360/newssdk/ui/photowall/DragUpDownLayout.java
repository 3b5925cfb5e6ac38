/*
 * Lets the user drag this layout's single child up or down and, on release, either slides it off
 * screen or returns it to where it started. onInterceptTouchEvent takes over a gesture once
 * vertical speed dominates, and onTouchEvent then moves the child finger by finger through
 * setDragFrame. On lift or cancel a FlingRunnable animates the child, calling setDragFrame on each
 * frame. It reports every move and the end of each animation to an OnLocationChangeListener. The
 * child's resting top is read once, on the first ACTION_DOWN, and is the reference for both the
 * total displacement and the decision to slide away.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 支持在上下滑动 ,滑走隐藏，回弹
 **/
public class DragUpDownLayout extends FrameLayout {
    /**
     * Cached by getDragView; setDragFrame uses the field directly, so getDragView must have run
     * first, which both touch handlers do.
     */
    private View child;

    public DragUpDownLayout(Context context) {
        super(context);
    }

    public DragUpDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws if a child already exists, so at most one view can be added through this path.
     */
    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (getChildCount() > 0) {
            throw new RuntimeException("support add one view only");
        } else {
            return super.addViewInLayout(child, index, params, preventRequestLayout);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Decides, per gesture, whether this layout takes the touch stream away from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getPointerCount() > 1) {
            // 只处理单点事件
            return false;
        }

        boolean result = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mOrginalY starts at -1000, so any negative value means the resting top has not
                // been captured yet; after the first capture it is never read again.
                if (mOrginalY < 0) {
                    mOrginalY = getDragView().getTop();
                }
                // Screen coordinates from getRawX/getRawY, so the reference point does not depend
                // on where the child currently sits.
                mLastTouchX = getX(ev);
                mLastTouchY = getY(ev);
                mIsDragging = false;
                // 追踪此手势
                if (mVelocityTracker != null) {
                    // The previous gesture's tracker may still be held if it never reached UP or
                    // CANCEL here, so it is released before a new one is obtained.
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                // A touch that lands during a running fling stops the animation and claims the
                // gesture, so the user can catch the moving child.
                if (flingR != null && !flingR.isFinish()) {
                    // 拦截动画状态下的事件
                    result = true;
                    flingR.cancelFling();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // The unit of 1000 gives velocities in pixels per second, so the threshold
                    // below is 100 px/s; for example a Y speed of 150 against an X speed of 50
                    // claims the gesture.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float deltaX = Math.abs(mVelocityTracker.getYVelocity());
                    if (Math.abs(mVelocityTracker.getYVelocity()) > Math.abs(mVelocityTracker.getXVelocity())
                            && deltaX >= 100) {
                        // 形成干扰，不能让viewpager 再滑动
                        requestDisallowInterceptTouchEvent(true);
                        result = true;
                    }
                }
                break;
            default:
                break;
        }
        // Parents are already told not to intercept even when dragging is disabled; only the
        // return value is gated by dragEnable.
        return result && dragEnable;
    }

    private float getX(MotionEvent ev) {
        return ev.getRawX();
    }

    private float getY(MotionEvent ev) {
        return ev.getRawY();
    }

    private boolean mIsDragging;
    private VelocityTracker mVelocityTracker;
    private OnLocationChangeListener changeListener;
    /**
     * Resting top of the child, the point a released drag returns to.
     */
    private int mOrginalY = -1000;
    private FlingRunnable flingR;

    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Returns true for every event so the rest of the gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                mIsDragging = true;
                // Moves by the finger's step since the last event; with a top of 0, a last Y of
                // 500 and a current Y of 520, newY is 20.
                float y = getY(ev) - mLastTouchY;
                int newY = (int) y + getDragView().getTop();
                setDragFrame(newY);
                mLastTouchY = getY(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 结束拖动
                mIsDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // A fresh runnable per release; fling decides between sliding away and returning,
                // and posting starts the frame loop.
                flingR = new FlingRunnable(getContext());
                flingR.fling(mOrginalY, getDragView().getTop());
                post(flingR);
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Shifts the child to newY while keeping its height, then reports both the offset from the
     * resting top and the step just made; with a resting top of 0, a current top of 20 and newY
     * 30, the listener gets 30 and 10.
     */
    private void setDragFrame(int newY) {
        int deltaY = newY - mOrginalY;
        int delta = newY - child.getTop();
        int bottom = child.getBottom() + delta;
        child.layout(child.getLeft(), newY, child.getRight(), bottom);
        if (changeListener != null) {
            changeListener.onLocationChange(deltaY, delta);
        }
    }

    public View getDragView() {
        if (child == null) {
            child = getChildAt(0);
        }
        return child;
    }

    /**
     * Receives drag and animation progress, for example to fade a background as the image moves
     * away.
     */
    public interface OnLocationChangeListener {
        /**
         * @param totalDisPlaceY totalDisplacementY
         * @param disPlaceY      displacementY
         */
        void onLocationChange(int totalDisPlaceY, int disPlaceY);

        /**
         * Called with true when the child slid off screen and false when it returned or the
         * animation was cancelled.
         */
        void onFinishScroll(boolean disapper);
    }

    public void setChangeListener(OnLocationChangeListener listener) {
        changeListener = listener;
    }

    /**
     * 带有【弹簧效果】的动画
     */
    class FlingRunnable implements Runnable {

        private final OverScroller mScroller;
        private boolean disapper;
        private int disapperTime = 600;
        private int screenHeight;

        public FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
            screenHeight = DensityUtil.getScreenHeight(context);
        }

        /**
         * Clearing disapper first matters: the runnable may still be posted, and its next run
         * finds the scroller finished and reports onFinishScroll(false).
         */
        public void cancelFling() {
            disapper = false;
            mScroller.forceFinished(true);
        }

        /**
         * With no displacement no scroll starts; a new OverScroller is already finished, so the
         * first run reports the end straight away.
         */
        public void fling(int orginalY, int currY) {
            try {
                if (orginalY != currY) {
                    // 位移超过屏幕高度的1/5则滑走，否则回弹到原位置
                    int diff = Math.abs(currY - orginalY);
                    // Threshold is a fifth of the screen height; on a 1920 px screen a drag of
                    // more than 384 px slides away.
                    disapper = diff > (screenHeight / 5);
                    if (disapper) {
                        if (currY > orginalY) {
                            // Downward exit ends with the child's top at the screen height; from a
                            // top of 400 on a 1920 px screen the scroll covers 1520 px in 600 ms.
                            mScroller.startScroll(0, currY, 0, screenHeight - currY, disapperTime);
                        } else {
                            // Upward exit ends with the child's top at minus its height, so its
                            // bottom edge reaches 0.
                            mScroller.startScroll(0, currY, 0, -child.getHeight() - currY, disapperTime);
                        }
                    } else {
                        // Return path: a top of 250 with a resting top of 0 scrolls by -250 over
                        // 600 ms.
                        int distance = orginalY - currY;
                        mScroller.startScroll(0, currY, 0, distance, 600);
                    }
                }
            } catch (Exception ignore) {
            }
        }

        public boolean isFinish() {
            return mScroller.isFinished();
        }

        @Override
        public void run() {
            try {
                // Each run applies the scroller's current position and reposts itself until
                // computeScrollOffset reports the end; that final run notifies the listener once.
                if (getDragView() != null && mScroller.computeScrollOffset()) {
                    final int newY = mScroller.getCurrY();

                    setDragFrame(newY);
                    postOnAnimationWrap(this);
                } else if (changeListener != null){
                    changeListener.onFinishScroll(disapper);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Only gates interception in onInterceptTouchEvent.
     */
    private boolean dragEnable = true;

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    @SuppressLint("NewApi")
    private void postOnAnimationWrap(Runnable runnable) {
        // postOnAnimation runs on the next display frame; older versions fall back to a 16 ms
        // delay, the integer result of 1000/60.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 1000 / 60);
        }
    }
}
