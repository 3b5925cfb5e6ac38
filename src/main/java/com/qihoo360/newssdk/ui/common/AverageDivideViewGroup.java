/*
 * Arranges its children in a grid of equal-width cells with a fixed number per row, and animates
 * the children that shift when one is added, removed or moved. onMeasure works out the cell size
 * from the available width, the column count and the dp gaps. onLayout places the children row by
 * row with those sizes, and the animation methods take each moving child's start offset from the
 * same cell-plus-gap steps. stopAllAnim clears pending animations and reschedules a delayed pass
 * that makes every child visible and drops the invisible placeholder children tagged ADD.
 * Subclasses implement initView, which each constructor runs after storing the context.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * It's a viewgroup to lay outs few views into columns.
 * */
public abstract class AverageDivideViewGroup extends ViewGroup {

    //every column's horizontal padding
    public int mPaddingHorizontal;
    //every line's vertical padding
    public int mPaddingVertical;
    //squares count in one line
    public int mChildHorizontalCount;
    //square height in dp
    public int mChildHeightDp;

    /**
     * Cell size in pixels, written by onMeasure and read by onLayout, the animation offsets and
     * the getters; it stays zero until the first measure pass with children.
     */
    private int mChildWidth;
    private int mChildHeight;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view; its only job is to delay animEndRunnable.
     */
    private Handler mHandler = new Handler();
    private Runnable animEndRunnable = new Runnable() {

        @Override
        public void run() {
            animEnd();
        }
    };

    protected Context mContext;

    /**
     * Duration in milliseconds for every shift and swap animation.
     */
    public static final int ANIM_DURING_TIME = 500;

    /**
     * Tag for the invisible placeholder children added during removal; animEnd compares it by
     * reference, so it removes only views tagged with this same constant.
     */
    public static final String ADD = "add";

    public AverageDivideViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Runs the subclass hook after mContext is set, so an implementation can already use it.
        initView();
    }

    public AverageDivideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no columns or no children the group takes no space, and returning here also keeps
        // the division below from dividing by zero.
        if (mChildHorizontalCount < 1 || getChildCount() < 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Splits the width left over after the gaps evenly among the columns. For example, 1000
        // px, 4 columns and a 10 px gap give (1000 - 30) / 4 = 242 px, and integer division drops
        // the remainder. The spec size is used whatever the spec mode.
        mChildWidth = (width - (DensityUtil.dip2px(mContext, mPaddingHorizontal)) * (mChildHorizontalCount - 1)) / mChildHorizontalCount;
        mChildHeight = DensityUtil.dip2px(mContext, mChildHeightDp);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is forced to exactly one cell, whatever its own layout params say.
            child.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
        }
        // The height comes from the child count, not from the children's measured sizes.
        setMeasuredDimension(width, getCalculateHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;

        // Places children left to right from the group's top-left corner; the bounds passed in are
        // not used.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + mChildWidth, top + mChildHeight);
            left += mChildWidth + DensityUtil.dip2px(mContext, mPaddingHorizontal);
            // Wraps to the first column after the last index of each row, like the row advance below.
            if (i % mChildHorizontalCount == mChildHorizontalCount - 1) {
                left = 0;
            }
            // After the last column of each row, moves down one cell plus the vertical gap.
            if (i % mChildHorizontalCount == mChildHorizontalCount - 1) {
                top += mChildHeight + DensityUtil.dip2px(mContext, mPaddingVertical);
            }
        }
    }

    public abstract void initView();

    /**
     * Rows are rounded up: 7 children in 3 columns give 7 / 3 = 2, plus one for the remainder, so
     * 3 rows and a height of 3 cells plus 2 vertical gaps. Placeholder children count too, and at
     * least one column is required.
     */
    public int getCalculateHeight() {
        int lines = getChildCount() / mChildHorizontalCount;
        if (getChildCount() % mChildHorizontalCount != 0) {
            lines++;
        }
        return lines * DensityUtil.dip2px(mContext, mChildHeightDp) + (lines - 1) * DensityUtil.dip2px(mContext, mPaddingVertical);
    }

    public int getChildWidth() {
        return mChildWidth;
    }

    public int getChildHeight() {
        return mChildHeight;
    }

    public int getChildHorizontalCount() {
        return mChildHorizontalCount;
    }

    /**
     * One column step in pixels, the distance between the left edges of neighbouring cells; the
     * shift animations use it as their unit.
     */
    public int getChildWidthWithPadding() {
        return mChildWidth + DensityUtil.dip2px(mContext, mPaddingHorizontal);
    }

    public int getChildHeightWithPadding() {
        return mChildHeight + DensityUtil.dip2px(mContext, mPaddingVertical);
    }

    /**
     * Looks the view up among the children and does nothing if it is not one of them.
     */
    public void removeViewWithAnim(View view) {
        int index = indexOfChild(view);
        if (index >= 0 && index < getChildCount()) {
            removeViewWithAnim(index);
        }
    }

    public void removeViewWithAnim(int index) {
        View view = getChildAt(index);
        if (view == null) {
            return;
        }

        // Clears running animations first, so the shifts started here begin from the current
        // layout, and restarts the delayed cleanup timer.
        stopAllAnim(true);

        removeView(view);
        // If the last child was removed, nothing after it moves, so there is nothing to animate.
        if (index == getChildCount()) {
            return;
        }

        View addHolder = null;
        // When the remaining count fills whole rows, the last row would vanish at once; appending
        // an invisible ADD placeholder keeps that row in the measured height until the animations
        // end.
        if (getChildCount() % mChildHorizontalCount == 0) {
            addHolder = new View(getContext());
            addHolder.setTag(ADD);
            addHolder.setVisibility(View.INVISIBLE);
            addView(addHolder);
        }

        // Every child from the removed index has moved back one slot; the loop stops at the
        // placeholder, which never animates.
        for (int i = index; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (addHolder != null && v == addHolder) {
                return;
            }
            TranslateAnimation anim;
            // A child now in the last column came from the first column of the next row, so it
            // starts one row lower and one slot less than the column count to the left.
            if (i % mChildHorizontalCount == mChildHorizontalCount - 1) {
                anim = new TranslateAnimation(getChildWidthWithPadding() * -(mChildHorizontalCount - 1), 0, getChildHeightWithPadding(), 0);
            } else {
                // The other children came from one slot to the right, so they start one column
                // step to the right and slide back to zero.
                anim = new TranslateAnimation(getChildWidthWithPadding(), 0, 0, 0);
            }
            anim.setDuration(ANIM_DURING_TIME);
            // Fill-after holds the end position; the listener then turns it off and removes the
            // placeholder, and each ending animation repeats that removal on the same view.
            anim.setFillAfter(true);
            final View addHolder_ = addHolder;
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeView(addHolder_);
                    animation.setFillAfter(false);
                }
            });
            v.startAnimation(anim);
        }
    }

    public void addViewWithAnim(View view) {
        // An index of -1 appends the view at the end.
        addViewWithAnim(view, -1);
    }

    public void addViewWithAnim(final View view, int index) {
        addView(view, index);
        // The new view stays invisible until a shift animation ends or the delayed animEnd pass
        // runs.
        view.setVisibility(View.INVISIBLE);

        stopAllAnim(true);

        final int index_ = index;
        // An append shifts no children, so nothing animates and the view becomes visible only when
        // animEnd runs about a second later.
        if (index_ < 0) {
            return;
        }

        // Each child after the insertion point has moved forward one slot.
        for (int i = index_ + 1; i < getChildCount(); i++) {
            View v = getChildAt(i);
            TranslateAnimation anim;
            // A child now in the first column came from the last column of the row above, so it
            // starts one row higher and one slot less than the column count to the right.
            if (i % mChildHorizontalCount == 0) {
                anim = new TranslateAnimation(getChildWidthWithPadding() * (mChildHorizontalCount - 1), 0, -getChildHeightWithPadding(), 0);
            } else {
                // The other children start one column step to the left of their new cell.
                anim = new TranslateAnimation(-getChildWidthWithPadding(), 0, 0, 0);
            }

            anim.setDuration(ANIM_DURING_TIME);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Shows the inserted view as soon as any shifted child finishes.
                    view.setVisibility(View.VISIBLE);
                    animation.setFillAfter(false);
                }
            });
            v.startAnimation(anim);
        }
    }

    /**
     * Only starts animations; no child changes its place in the child list. When from is greater
     * than to, child from is animated against to and each child in between against the next one:
     * from 5 to 2 pairs 5 with 2, 4 with 5 and 3 with 4. The other branch mirrors this, and when
     * from equals to nothing runs.
     */
    public void swap(int from, int to) {
        if (from > to) {
            for (int i = from; i > to; i--) {
                View v1 = getChildAt(i);
                int target;
                if (i + 1 > from) {
                    target = to;
                } else {
                    target = i + 1;
                }
                View v2 = getChildAt(target);
                swapAnim(v1, v2);
            }
        } else {
            for (int i = from; i < to; i++) {
                View v1 = getChildAt(i);
                int target;
                if (i - 1 < from) {
                    target = to;
                } else {
                    target = i - 1;
                }
                View v2 = getChildAt(target);
                swapAnim(v1, v2);
            }
        }
    }

    /**
     * Starts v1 offset by the difference between the two views' current layout positions and
     * slides it to zero over the animation duration, with no fill-after.
     */
    private void swapAnim(View v1, View v2) {
        int f1top = v1.getTop();
        int f1left = v1.getLeft();
        int f2top = v2.getTop();
        int f2left = v2.getLeft();
        TranslateAnimation anim = new TranslateAnimation(f1left - f2left, 0, f1top - f2top, 0);
        anim.setDuration(ANIM_DURING_TIME);
        v1.startAnimation(anim);
    }

    /**
     * Clears each child's animation. With runAnimEnd it also cancels any pending animEnd and
     * schedules a new one 1000 ms later, so repeated calls keep pushing the cleanup back.
     */
    public void stopAllAnim(boolean runAnimEnd) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getAnimation() != null) {
                v.clearAnimation();
            }
        }
        if (runAnimEnd) {
            mHandler.removeCallbacks(animEndRunnable);
            mHandler.postDelayed(animEndRunnable, 1000);
        }
    }

    /**
     * Final cleanup after animations: makes every child visible, including views that
     * addViewWithAnim left invisible, and removes ADD placeholders.
     */
    private void animEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(View.VISIBLE);
            if (ADD == v.getTag()) {
                removeView(v);
            }
        }
    }
}
