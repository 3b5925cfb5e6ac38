/*
 * Drives the floating copy of a channel cell that follows the finger while channels are dragged in
 * the edit grid. showDragView creates or reuses one NewsChannelDragItem in the grid's parent,
 * places it over the touched item, hides that item and records where inside it the finger landed.
 * moveDragView then shifts the copy by touch deltas, clamped to the parent's padded area.
 * upDragView and dragViewAnim both end in dismissDragView, which slides the copy to a destination,
 * shows the source item again, notifies the CloseDragViewListener and hides the copy. Only
 * editable NewsChannelEditItem cells can be dragged.
 */
package com.qihoo360.newssdk.ui.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * setX, setY and setAlpha need API 11, and each path that uses them first passes checkApi.
 */
@SuppressLint("NewApi")
public class NewsChannelEditViewHelper {

    private Context mContext;
    /**
     * Extra 4 dp of size given to the copy, half shifted to each side so it stays centered on the
     * item.
     */
    private final int mPaddingPx;
    /**
     * Created on the first showDragView and kept in the parent for reuse; dragViewAnim reaches it
     * through dismissDragView, so showDragView must have run first.
     */
    private NewsChannelDragItem mDragView;
    private CloseDragViewListener mCloseDragViewListener;
    private int mTheme;

    public static interface CloseDragViewListener {
        public void onAnimationEnd();
    }

    /**
     * Minimum size of the copy in dp; a value of 0 skips the matching setMinimum call.
     */
    private int mDragViewMinimumWidthDp = 80;
    private int mDragViewMinimumHeightDp = 35;
    /**
     * Finger position inside the dragged item, set by showDragView and used by the edge clamps in
     * moveDragView.
     */
    private int mOffsetX;
    private int mOffsetY;

    public NewsChannelEditViewHelper(Context context, CloseDragViewListener closeDragViewListener, int theme) {
        mContext = context;
        mCloseDragViewListener = closeDragViewListener;
        mPaddingPx = DensityUtil.dip2px(mContext, 1f * 4);
        mTheme = theme;
    }

    public void showDragView(ViewGroup dragSrcView, View target, float targetLocationX, float targetLocationY) {
        if (checkApi() && canShowDragView(target)) {
            NewsChannelEditItem dragTarget = (NewsChannelEditItem) target;
            ViewGroup parent = (ViewGroup) dragSrcView.getParent();
            if (parent != null) {
                boolean needOffset = false;
                // A location of exactly (0, 0) marks a drag without a touch point, which shows the
                // copy fully opaque and without its close icon.
                if (targetLocationX != 0 || targetLocationY != 0) {
                    needOffset = true;
                }
                // Item bounds are relative to the grid, so adding the grid's own left and top
                // gives coordinates in the parent that hosts the copy.
                showDragView(parent, dragTarget.getLeft() + dragSrcView.getLeft(),
                        dragTarget.getTop() + dragSrcView.getTop(),
                        dragTarget.getText(), dragTarget.getWidth(), dragTarget.getHeight(), needOffset);
            }
            dragTarget.setVisibility(View.INVISIBLE);
            // Example: a touch at x 150 on an item whose left is 100 gives mOffsetX 50.
            mOffsetX = (int) (targetLocationX - dragTarget.getLeft());
            mOffsetY = (int) (targetLocationY - dragTarget.getTop());
        }
    }

    public void moveDragView(ViewGroup dragSrcView, MotionEvent event, float downX, float downY) {
        if (checkApi() && mDragView != null) {
            mDragView.setVisibility(View.VISIBLE);
            float dragXRec = mDragView.getX();
            float dragYRec = mDragView.getY();
            // The delta is added to the copy's current position, not to a start position, so
            // repeated calls with the same down point keep moving it further.
            float remainX = event.getX() - downX;
            float remainY = event.getY() - downY;
            ViewGroup parent = (ViewGroup) dragSrcView.getParent();
            if (parent != null) {
                // Bounds are the parent's padded edges converted into the grid's coordinates, the
                // space the event is compared in; top and left also add the grab offset, so the
                // copy's edge rather than the finger meets the limit.
                int top = -dragSrcView.getTop() + parent.getPaddingTop() + mOffsetY;
                int bottom = -dragSrcView.getTop() + parent.getHeight() - parent.getPaddingBottom();

                int left = -dragSrcView.getLeft() + parent.getPaddingLeft() + mOffsetX;
                int right = -dragSrcView.getLeft() + parent.getWidth() - parent.getPaddingRight();

                // Near an edge the delta is replaced so the copy lands exactly on it; example:
                // parent height 1000, bottom padding 20, copy height 80 and copy Y 850 give
                // remainY 50, leaving Y at 900.
                if (event.getY() + mDragView.getHeight() - mOffsetY >= bottom) {
                    remainY = parent.getHeight() - parent.getPaddingBottom() - mDragView.getHeight() - mDragView.getY();
                }
                if (event.getY() <= top) {
                    remainY = parent.getPaddingTop() - mDragView.getY();
                }
                if (event.getX() + mDragView.getWidth() - mOffsetX >= right) {
                    remainX = parent.getWidth() - parent.getPaddingRight() - mDragView.getWidth() - mDragView.getX();
                }
                if (event.getX() <= left) {
                    remainX = parent.getPaddingLeft() - mDragView.getX();
                }
            }
            mDragView.setX(dragXRec + remainX);
            mDragView.setY(dragYRec + remainY);
        }
    }

    public void upDragView(ViewGroup dragSrcView, View target) {
        if (checkApi() && canShowDragView(target)) {
            NewsChannelEditItem dragTarget = (NewsChannelEditItem) target;
            // These are the same centering offsets as in showDragView, added back here so the end
            // point is the item-sized position in grid coordinates rather than the wider copy's.
            int dragWidthOffset = DensityUtil.dip2px(mContext, mDragViewMinimumWidthDp) - dragTarget.getWidth();
            int dragHeightOffset = DensityUtil.dip2px(mContext,
                    mDragViewMinimumHeightDp) - dragTarget.getHeight();
            if (dragTarget != null) {
                if (mDragView != null) {
                    float dragXRec = mDragView.getX();
                    int endX = (int) (dragXRec + dragWidthOffset / 2
                            - dragSrcView.getLeft());
                    float dragYRec = mDragView.getY();
                    int endY = (int) (dragYRec + dragHeightOffset / 2
                            - dragSrcView.getTop());
                    // The copy's drop position is the start and the item's grid position the end,
                    // so the slide covers the gap between them.
                    dismissDragView(endX, endY, dragTarget.getLeft(), dragTarget.getTop(), dragTarget);
                }
            }
        }
    }


    /**
     * Animates the copy from srcView in group src to distView in group dist, or to the origin of
     * dist when distView is null, with offerX and offerY shifting the end point. Positions add the
     * group offsets, so src and dist should share one parent.
     */
    public void dragViewAnim(View srcView, View distView, ViewGroup src, ViewGroup dist, int offerX, int offerY) {

        if (canShowDragView(srcView)) {
            float startX = srcView.getLeft() + src.getLeft();
            float startY = srcView.getTop() + src.getTop();
            float endX = 0;
            float endY = 0;

            if(distView != null){
                endX =  distView.getLeft() + dist.getLeft();
                endY = distView.getTop() + dist.getTop();
            }else{
                endX = dist.getLeft();
                endY = dist.getTop();
            }
            dismissDragView(startX,startY,endX+offerX,endY+offerY,srcView);
        }
    }


    private void showDragView(ViewGroup parent, float targetRecX,
                              float targetRecY, String text, int width, int height, boolean needOffset) {
        // Example: if dip2px yields 160 for the width minimum and the item is 120 px wide, the
        // offset is 40 and the copy starts 20 px left of the item, centering the wider copy; a
        // wider item gives a negative offset and shifts it right instead.
        int dragWidthOffset = DensityUtil.dip2px(mContext, mDragViewMinimumWidthDp) - width;
        int dragHeightOffset = DensityUtil.dip2px(mContext, mDragViewMinimumHeightDp) - height;
        float dragXRec = targetRecX - dragWidthOffset / 2;
        float dragYRec = targetRecY - dragHeightOffset / 2;
        if (mDragView == null) {
            mDragView = new NewsChannelDragItem(mContext);
            mDragView.initTheme(mTheme);
            // Layout size is the item's size plus padding; the minimums set below can still make
            // the copy larger.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width + mPaddingPx, height + mPaddingPx);
            parent.addView(mDragView, lp);
            mDragView.setX(dragXRec - mPaddingPx / 2);
            mDragView.setY(dragYRec - mPaddingPx / 2);
            if (mDragViewMinimumWidthDp != 0) {
                mDragView.setMinimumWidth(DensityUtil.dip2px(mContext, mDragViewMinimumWidthDp));
            }
            if (mDragViewMinimumHeightDp != 0) {
                mDragView.setMinimumHeight(DensityUtil.dip2px(mContext, mDragViewMinimumHeightDp));
            }
        } else {
            if (mDragView.getAnimation() != null) {
                // A copy still sliding from the last drop is stopped, so the new X and Y take
                // effect at once.
                mDragView.clearAnimation();
            }
            mDragView.setVisibility(View.VISIBLE);
            mDragView.setX(dragXRec - mPaddingPx / 2);
            mDragView.setY(dragYRec - mPaddingPx / 2);
        }
        if (!TextUtils.isEmpty(text)) {
            if (mDragView instanceof NewsChannelDragItem) {
                mDragView.setText(text);
            }
        }
        // needOffset marks a drag started by a touch: the copy is translucent with its close icon,
        // otherwise fully opaque without it.
        if (needOffset) {
            mDragView.setAlpha(0.7f);
            mDragView.setCloseVisible();
        } else {
            mDragView.setAlpha(1);
            mDragView.setCloseGone();
        }
    }

    private void dismissDragView(float startX, float startY, float endX, float endY,View dragItem) {
        // TranslateAnimation values are relative to the view's current spot, so only end minus
        // start matters, plus a fixed 1 dp shift left on x and down on y; it lasts 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0, endX - startX - DensityUtil.dip2px(mContext, 1), 0, endY - startY + DensityUtil.dip2px(mContext, 1));
        animation.setDuration(500);
        final View temp = dragItem;
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(temp != null){
                    // Restores the item that showDragView hid when the drag started.
                    temp.setVisibility(View.VISIBLE);
                }
                if(mCloseDragViewListener != null)
                    mCloseDragViewListener.onAnimationEnd();
                // The animation never moves the copy's real position, so it is hidden here, and
                // showDragView sets X and Y again when it reuses the copy.
                mDragView.setVisibility(View.GONE);
            }
        });
        mDragView.startAnimation(animation);
    }

    private boolean canShowDragView(View view) {
        // A null view fails instanceof, so it is rejected as well.
        if (!(view instanceof NewsChannelEditItem)) {
            return false;
        }
        return ((NewsChannelEditItem) view).getCoundEdit();
    }

    public static boolean checkApi() {
        // HONEYCOMB is API level 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
