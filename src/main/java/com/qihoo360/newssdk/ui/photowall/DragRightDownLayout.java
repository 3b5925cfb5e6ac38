/*
 * Lets the single child be dragged either rightward or downward, one axis per gesture, then throws
 * it off screen or returns it on release. onInterceptTouchEvent takes over a fast move that runs
 * mostly along one axis and stores that axis in scrollType. onTouchEvent then moves the child
 * along that axis, never left of or above the position recorded at the first touch. FlingRunnable
 * animates the release through setDragFrameByLeft or setDragFrameBytop. When the child comes back
 * it restores the layout-param snapshot taken by getDragView; when the child leaves the screen it
 * calls OnDragListener.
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
 * 可以捕获向右拖动,向下拖动
 * 必须有一个子节点
 * 同时只能有一个方向拖动
 */
public class DragRightDownLayout extends FrameLayout {

    /**
     * Raw screen positions of the previous event. onInterceptTouchEvent resets them when it takes
     * over, so the first handled move starts from that event.
     */
    private float mLastTouchY = Integer.MIN_VALUE, mLastTouchX = Integer.MIN_VALUE;
    private float mFirstTouchX, mFirstTouchY;
    private View child;
    private FlingRunnable flingR;
    private int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    private int minSlop;
    private boolean dragLeftEnable = true; // 拖动事件是否可用
    private boolean dragDownEnable = true;
    /**
     * Velocity units of 1000 give pixels per second.
     */
    private final int units = 1000;

    /**
     * Resting top and left of the child. -1000 means not recorded, and initStartData stores the
     * child's position whenever the stored value is negative.
     */
    private int mOrginalY = -1000;
    private int mOrginalX = -1000;
    /**
     * Set to 3 for a rightward drag and 4 for a downward one. It is 0 before the first drag and is
     * not cleared between gestures.
     */
    private int scrollType;//3 左右滑动 4 向下滑动

    // 拖动回调
    private OnDragListener draglistener;

    /**
     * Snapshot of the child's params, taken once by getDragView. childCurrentLp is the child's own
     * params object and is changed in place while dragging.
     */
    private FrameLayout.LayoutParams childOrginalLp;
    private FrameLayout.LayoutParams childCurrentLp;

    public DragRightDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Throws on a second child added through addViewInLayout, so index 0 stays the drag target.
     */
    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (getChildCount() > 0) {
            throw new RuntimeException("support add one view only");
        } else {
            return super.addViewInLayout(child, index, params, preventRequestLayout);
        }
    }

    public DragRightDownLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // 1.5 times the system minimum fling velocity, but at least 100 px/s: a system value of 50
        // gives 75, which is raised to 100.
        mMinimumVelocity = (int) (configuration.getScaledMinimumFlingVelocity() * 1.5f);
        mMinimumVelocity = Math.max(mMinimumVelocity, 100);
        minSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (dragDownEnable || dragLeftEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    initStartData(ev);
                    // Touching during a fling stops it and intercepts at once; this gesture then
                    // keeps the scrollType of the previous drag.
                    if (null != flingR && !flingR.isFinish()) {
                        flingR.cancelFling();
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (null != mVelocityTracker) {
                        mVelocityTracker.addMovement(ev);
                        mVelocityTracker.computeCurrentVelocity(units);
                        // Each test needs more than the slop along its own axis and over twice the
                        // travel on the other axis, so at most one can pass on a given event. For
                        // example, from (100,200) to (160,215) only the rightward test passes.
                        boolean dragDown = (ev.getRawY() - mFirstTouchY > minSlop) &&
                                Math.abs(ev.getRawY() - mFirstTouchY) > (2 * Math.abs(ev.getRawX() - mFirstTouchX));
                        if (mVelocityTracker.getYVelocity() > mMinimumVelocity && dragDown) {
                            // scrollType is recorded even when this direction is disabled. In that
                            // case result stays false and onTouchEvent ignores the axis.
                            result = dragDownEnable;
                            scrollType = 4;
                        }

                        boolean dragLeft = (ev.getRawX() - mFirstTouchX > minSlop) &&
                                Math.abs(ev.getRawX() - mFirstTouchX) > (2 * Math.abs(ev.getRawY() - mFirstTouchY));
                        if (mVelocityTracker.getXVelocity() > mMinimumVelocity && dragLeft) {
                            result = dragLeftEnable;
                            scrollType = 3;
                        }
                    }
                    break;
            }
            // Restarting the deltas here keeps the child from jumping by the distance moved before
            // interception.
            if (result) {
                mLastTouchY = getY(ev);
                mLastTouchX = getX(ev);
            }
        } else {
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    /**
     * Runs on each intercepted ACTION_DOWN. It records the resting position once, then the start
     * points and a fresh velocity tracker. The child must exist, since getDragView reads it.
     */
    private void initStartData(MotionEvent ev) {
        if (mOrginalY < 0) {
            mOrginalY = getDragView().getTop();
        }
        if (mOrginalX < 0) {
            mOrginalX = getDragView().getLeft();
        }

        mFirstTouchX = getX(ev);
        mFirstTouchY = getY(ev);
        mLastTouchY = getY(ev);
        mLastTouchX = getX(ev);
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    private float getX(MotionEvent ev) {
        return ev.getRawX();
    }

    private float getY(MotionEvent ev) {
        return ev.getRawY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves the child along the chosen axis by the finger delta, clamped to the
                // resting position. Example: original top 0, top 40, last Y 500 and now 470 gives
                // 10, while now 430 gives -30, so the top stays at 0.
                if (scrollType == 4 && dragDownEnable) {
                    int newTop = (int) (getY(event) - mLastTouchY) + getDragView().getTop();
                    if (newTop - mOrginalY < 0) {
                        setDragFrameBytop(mOrginalY);
                    } else {
                        setDragFrameBytop(newTop);
                    }
                } else if (scrollType == 3 && dragLeftEnable) {
                    int newLeft = (int) (getX(event) - mLastTouchX) + getDragView().getLeft();
                    if (newLeft - mOrginalX < 0) {
                        setDragFrameByLeft(mOrginalX);
                    } else {
                        setDragFrameByLeft(newLeft);
                    }
                }

                mLastTouchY = getY(event);
                mLastTouchX = getX(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With scrollType 0 neither fling starts, so run finds the scroller finished and
                // only restores the layout params.
                flingR = new FlingRunnable(this.getContext());
                if (scrollType == 3) {
                    flingR.flingLeft(mOrginalX, getDragView().getLeft());
                } else if (scrollType == 4) {
                    flingR.flingDown(mOrginalY, getDragView().getTop());
                }
                post(flingR);
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        return true;
    }

    /**
     * Shifts the child so its top is at top, keeping its height. run later resets the mirrored
     * height and topMargin from the snapshot when the child returns.
     */
    private void setDragFrameBytop(int top) {
        int change = top - child.getTop();
        int bottom = change + child.getBottom();
        child.layout(child.getLeft(), top, child.getRight(), bottom);

        // 更新layoutparame 内容以便还原
        childCurrentLp.height = child.getHeight();
        childCurrentLp.topMargin = top;
    }

    private void setDragFrameByLeft(int left) {
        int right = left + child.getWidth();

        child.layout(left, child.getTop(), right, child.getBottom());

        // 更新layoutparame 内容以便还原
        childCurrentLp.width = child.getWidth();
        childCurrentLp.leftMargin = left;
    }

    /**
     * On the first call it caches child 0 and gives it FrameLayout.LayoutParams, using
     * MATCH_PARENT both ways if it had none or another type. It then copies size, margins and
     * gravity into childOrginalLp. The child must exist by then.
     */
    public View getDragView() {
        if (null == child) {
            child = getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (null == lp || !(lp instanceof FrameLayout.LayoutParams)) {
                childCurrentLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                child.setLayoutParams(childCurrentLp);
            } else {
                childCurrentLp = (FrameLayout.LayoutParams) lp;
            }
            childOrginalLp = new FrameLayout.LayoutParams(childCurrentLp.width, childCurrentLp.height);
            childOrginalLp.width = childCurrentLp.width;
            childOrginalLp.height = childCurrentLp.height;
            childOrginalLp.leftMargin = childCurrentLp.leftMargin;
            childOrginalLp.rightMargin = childCurrentLp.rightMargin;
            childOrginalLp.gravity = childCurrentLp.gravity;
            childOrginalLp.topMargin = childCurrentLp.topMargin;
            childOrginalLp.bottomMargin = childCurrentLp.bottomMargin;
        }
        return child;
    }

    class FlingRunnable implements Runnable {
        private final OverScroller mScroller;
        private int screenHeight;
        private int screenWidth;

        /**
         * Set when a release throws the child off screen. At the end of the scroll it decides
         * between reporting to the listener and restoring params.
         */
        private boolean disapper; // 是否滑出屏幕
        private boolean isHorizontal; // 是否水平方向滑动
        private int disapperTime = 300;

        public FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
            screenHeight = DensityUtil.getScreenHeight(context);
            screenWidth = DensityUtil.getScreenWidth(context);
        }

        public void cancelFling() {
            disapper = false;
            mScroller.forceFinished(true);
        }

        public void flingDown(int mOrginalY, int top) {
            try {
                isHorizontal = false;
                if (mOrginalY != top) {
                    // A vertical offset past a fifth of the screen height flies out over 300 ms. A
                    // smaller one returns in abs(offset) * 3000 / screenHeight + 100 ms, capped at
                    // 600. With a height of 1920, 300 px gives 568 ms, while 380 px gives 693,
                    // capped to 600.
                    disapper = Math.abs(top - mOrginalY) > screenHeight / 5;
                    if (disapper) {
                        // Flying down ends with the top at screenHeight; flying up ends with the
                        // bottom at 0.
                        if (top > mOrginalY) {
                            // 向下飞出屏幕外
                            mScroller.startScroll(0, top, 0, screenHeight - top, disapperTime);
                        } else {
                            // 向上飞出屏幕外
                            mScroller.startScroll(0, top, 0, -child.getHeight() - top, disapperTime);
                        }
                    } else {
                        int duration = Math.abs(mOrginalY - top) * 3000 / screenHeight + 100;
                        duration = Math.min(duration, 600);
                        mScroller.startScroll(0, top, 0, mOrginalY - top, duration);
                    }
                }
            } catch (Exception ignore) {
            }
        }

        public void flingLeft(int mOriginalX, int l) {
            isHorizontal = true;
            if (mOriginalX != l) {
                // Sideways the limit is a third of the screen width. With a width of 1080 that is
                // 360, and a 200 px return takes 200 * 1800 / 1080 + 100 = 433 ms.
                disapper = Math.abs(l - mOriginalX) > screenWidth / 3;
                if (disapper) {
                    // Flying right ends with the left edge at screenWidth; flying left ends with
                    // the right edge at 0.
                    if (l > mOriginalX) {
                        // 向右飞出屏幕外
                        mScroller.startScroll(l, 0, screenWidth - l, 0, disapperTime);
                    } else {
                        // 向左飞出屏幕外
                        mScroller.startScroll(l, 0, -child.getWidth() - l, 0, disapperTime);
                    }
                } else {
                    int duration = Math.abs(mOriginalX - l) * 1800 / screenWidth + 100;
                    duration = Math.min(duration, 600);
                    mScroller.startScroll(l, 0, mOriginalX - l, 0, duration);
                }
            }
        }

        public boolean isFinish() {
            return mScroller.isFinished();
        }

        /**
         * Each frame applies the scroller's X or Y, chosen by isHorizontal, and reposts itself
         * until computeScrollOffset returns false.
         */
        public void run() {
            try {
                if (null != getDragView() && mScroller.computeScrollOffset()) {

                    if (isHorizontal) {
                        int newX = mScroller.getCurrX();

                        setDragFrameByLeft(newX);
                    } else {
                        int newY = mScroller.getCurrY();

                        setDragFrameBytop(newY);
                    }

                    postOnAnimationWrap(this);
                } else {
                    try {
                        // A return copies every saved value back so the child's params match the
                        // snapshot again. A fly-out keeps the off-screen values.
                        if (!disapper) {
                            // 还原layoutparams信息
                            childCurrentLp.width = childOrginalLp.width;
                            childCurrentLp.height = childOrginalLp.height;
                            childCurrentLp.leftMargin = childOrginalLp.leftMargin;
                            childCurrentLp.rightMargin = childOrginalLp.rightMargin;
                            childCurrentLp.gravity = childOrginalLp.gravity;
                            childCurrentLp.topMargin = childOrginalLp.topMargin;
                            childCurrentLp.bottomMargin = childOrginalLp.bottomMargin;
                        }
                    } catch (Exception ignore) {

                    }
                    // Reached only after a fly-out that cancelFling did not stop, so the listener
                    // always receives true.
                    if (disapper && null != draglistener) {
                        draglistener.onScrollFinish(disapper);
                    }
                }
            } catch (Exception ignore) {

            }
        }
    }

    public interface OnDragListener {
        void onScrollFinish(boolean disapper);
    }

    public void setChangeListener(OnDragListener listener) {
        draglistener = listener;
    }

    /**
     * The first flag gates the horizontal (rightward) drag and the second the downward one.
     */
    public void setDragEnable(boolean leftEnable, boolean downEnable) {
        this.dragLeftEnable = leftEnable;
        this.dragDownEnable = downEnable;
    }

    @SuppressLint("NewApi")
    private void postOnAnimationWrap(Runnable runnable) {
        // postOnAnimation needs API 16; older versions wait 16 ms, about one frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 16);
        }
    }

}
