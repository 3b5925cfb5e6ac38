/*
 * Row of channel title tabs that draws a focus highlight range inside the titles and scrolls its
 * parent so the highlighted tab stays in view. setData supplies the channel list, and
 * notifyTitleChanged rebuilds one ColorTextRedDotView per channel, marking red dots from
 * NewsChannelManager's update map and counting them in mRedCount. jumpToPosition moves the
 * highlight to a single tab. During a swipe, scroll receives pager-style position and offset
 * values and splits the highlight between two neighbouring tabs. The parent must be a ViewGroup,
 * since scrolling is applied with scrollTo on it.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;

public class ScrollTitle extends LinearLayout {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ScrollTitle";

    /**
     * Children are built in list order, so child i shows mTitleNames.get(i); the child list only
     * follows a new list after notifyTitleChanged.
     */
    private List<TemplateChannel> mTitleNames;

    /**
     * Reused rectangles for the highlight ranges of the two tabs involved in a swipe; mScrollRect
     * holds the highlighted span's left and right in this view's coordinates, and only x is used.
     */
    private Rect mLastRect;
    private Rect mNextRect;
    private Rect mScrollRect;
    /**
     * Space kept clear at the container's right edge when scrolling a tab into view: this view's
     * right padding plus 30dp.
     */
    private int mPaddingRight;

    private int mCurPosition;
    private int mTheme;

    private static final int NORMAL_COLOR = 0xFF0000;
    private static final int FOCUS_COLOR = 0xFF29A600;

    /**
     * Set by reCreateTitle and decremented by hideItemRedDot; showChannelRedDot does not change
     * it.
     */
    private int mRedCount;

    public ScrollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLastRect = new Rect();
        mNextRect = new Rect();
        mScrollRect = new Rect();
        mPaddingRight = getPaddingRight() + DensityUtil.dip2px(getContext(), 30);
    }

    public void setData(List<TemplateChannel> titleNames) {
        mTitleNames = titleNames;
    }

    /**
     * Only records the position; the highlight follows on the next jumpToPosition, including the
     * delayed one after a rebuild.
     */
    public void setFocusPostion(int postion) {
        mCurPosition = postion;
    }

    public int getCount() {
        return mTitleNames == null ? 0 : mTitleNames.size();
    }

    public void notifyTitleChanged() {
        reCreateTitle();
    }

    public void hideItemRedDot(int position) {
        if (getCount() > position) {
            ColorTextRedDotView textView = (ColorTextRedDotView) getChildAt(position);
            textView.showRedDot(false);
            mRedCount--;
        }
    }

    public boolean isItemHasRedDot(int position) {
        if (getCount() > position) {
            ColorTextRedDotView textView = (ColorTextRedDotView) getChildAt(position);
            return textView.hasRedDot();
        }
        return false;
    }

    /**
     * Acts on the first child whose channel id equals fromId and returns true; it returns false
     * for an empty id or when nothing matches.
     */
    public boolean showChannelRedDot(String fromId, boolean show) {
        if (!TextUtils.isEmpty(fromId)) {
            for (int i = 0; i < getChildCount(); i++) {
                ColorTextRedDotView childView = (ColorTextRedDotView) getChildAt(i);
                TemplateChannel channel = childView.getChannel();
                if (channel != null) {
                    if (fromId.equals(channel.channelId)) {
                        childView.showRedDot(show);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getRedDotCount() {
        return mRedCount;
    }


    private void reCreateTitle() {
        removeAllViews();
        mRedCount = 0;
        if (getCount() > 0) {
            // Used without a null check, so getUpdateChannel must return a map.
            HashMap<String, TemplateChannel> updateChannel = NewsChannelManager.getUpdateChannel();
            for (int i = 0; i < getCount(); i++) {
                final ColorTextRedDotView tv = (ColorTextRedDotView) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_news_portal_title_item, this, false);
                tv.setText(mTitleNames.get(i).name);
                tv.setTextColor(0);
                tv.setShowText(mTitleNames.get(i).name);
                tv.setTheme(mTheme);
                tv.setChannel(mTitleNames.get(i));
                // A dot shows only when the map holds a non-null entry for the channel id whose
                // update field is "1"; a missing entry or any other value clears it.
                if (updateChannel.containsKey(mTitleNames.get(i).channelId) && updateChannel.get(mTitleNames.get(i).channelId) != null) {
                    if ("1".equals(updateChannel.get(mTitleNames.get(i).channelId).update)) {
                        tv.showRedDot(true);
                        mRedCount++;
                    } else {
                        tv.showRedDot(false);
                    }
                } else {
                    tv.showRedDot(false);
                }
                // The tag carries the tab index for click handlers that receive the view.
                tv.setTag(i);
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onTitleItemClick(tv);
                    }
                });
                addView(tv);
            }
            // Runs 200 ms later rather than at once, because jumpToPosition reads child widths and
            // edges, which stay zero until the new children are laid out.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 初始化
                    jumpToPosition(mCurPosition);
                }
            }, 200);
        }
    }

    public void jumpToPosition(int position) {
        mCurPosition = position;
        // The focused child gets a range over its full width and every other child's range is
        // cleared, then each child's first inner view is redrawn.
        for (int i = 0; i < Math.min(getCount(), getChildCount()); i++) {
            ColorTextRedDotView view = (ColorTextRedDotView) getChildAt(i);
            if (i == position) {
                view.setRectRange(0, getChildWidth(position));
            } else {
                view.setRectRange(0, 0);
            }
            view.getChildAt(0).invalidate();
        }
        ViewGroup container = ((ViewGroup) getParent());
        // position must be a valid child index, since getChildAt returns null otherwise.
        mScrollRect.set(getChildAt(position).getLeft(), 0, getChildAt(position).getRight(), 0);
        // Example: container width 400, mPaddingRight 60, scrollX 0, tab right at 500 gives 500 -
        // 0 - 340 = 160 > 0, so scrollTo(160) leaves the tab's right edge 60px from the
        // container's right. With tab left 100 and scrollX 200, 100 - 200 < 0 gives scrollTo(100).
        if (mScrollRect.right - container.getScrollX() - (container.getWidth() - mPaddingRight) > 0) {
            container.scrollTo(mScrollRect.right - (container.getWidth() - mPaddingRight), 0);
        } else if (mScrollRect.left - container.getScrollX() < 0) {
            container.scrollTo(mScrollRect.left, 0);
        }
        if (DEBUG) {
            Log.d(TAG, mScrollRect.toString() + ",scrollx=" + container.getScrollX() + ",parentwidth=" + container.getWidth() + ",titlewidth" + getWidth());
        }
    }

    public void scroll(int position, float positionOffset, int positionOffsetPixels) {
        // position equal to mCurPosition with positive pixels means moving toward position + 1; a
        // smaller position means moving back toward position. Zero pixels does nothing.
        if (position == mCurPosition && positionOffsetPixels > 0) {
            scrollLeft(position, positionOffset, positionOffsetPixels);
        } else if (position < mCurPosition && positionOffsetPixels > 0) {
            scrollRight(position, positionOffset, positionOffsetPixels);
        }
    }

    private void scrollLeft(int position, float positionOffset, int positionOffsetPixels) {
        if (DEBUG) {
            Log.d(TAG, "scroll to left");
        }
        ColorTextRedDotView last = (ColorTextRedDotView) getChildAt(position);
        ColorTextRedDotView next = (ColorTextRedDotView) getChildAt(position + 1);

        // Example: tab widths 100 and 80 at offset 0.25 give lastEndX 25 and nextStartX 20. The
        // current tab keeps the range 25 to its width and the next tab gets 0 to 20, so the
        // highlight leaves the left of one tab as it grows in the other.
        int lastEndX = (int) (getChildWidth(position) * positionOffset);
        int nextStartX = (int) (getChildWidth(position + 1) * positionOffset);
        mLastRect.set(lastEndX, 0, last.getWidth(), getBottom());
        mNextRect.set(0, 0, nextStartX, getBottom());
        last.setRectRange(mLastRect.left, mLastRect.right);
        last.getChildAt(0).invalidate();
        next.setRectRange(mNextRect.left, mNextRect.right);
        next.getChildAt(0).invalidate();
        mScrollRect.set(last.getLeft() + lastEndX + 1, 0, next.getLeft() + nextStartX + 1, 0);
        ViewGroup container = ((ViewGroup) getParent());
        // When moving forward, the parent only scrolls when the span's right edge passes the
        // visible area minus mPaddingRight.
        if (mScrollRect.right - container.getScrollX() - (container.getWidth() - mPaddingRight) > 0) {
            container.scrollTo(mScrollRect.right - (container.getWidth() - mPaddingRight), 0);
        }
    }

    private void scrollRight(int position, float positionOffset, int positionOffsetPixels) {
        if (DEBUG) {
            Log.d(TAG, "scroll to right");
        }
        ColorTextRedDotView last = (ColorTextRedDotView) getChildAt(position);
        ColorTextRedDotView next = (ColorTextRedDotView) getChildAt(position + 1);

        int lastEndX = (int) (getChildWidth(position) * positionOffset);
        int nextStartX = (int) (getChildWidth(position + 1) * positionOffset);
        mLastRect.set(lastEndX, 0, last.getWidth(), getBottom());
        mNextRect.set(0, 0, nextStartX, getBottom());
        last.setRectRange(mLastRect.left, mLastRect.right);
        last.getChildAt(0).invalidate();
        next.setRectRange(mNextRect.left, mNextRect.right);
        next.getChildAt(0).invalidate();
        mScrollRect.set(last.getLeft() + lastEndX + 1, 0, next.getRight() + nextStartX + 1, 0);
        ViewGroup container = ((ViewGroup) getParent());
        // When moving back, the parent only scrolls when the span's left edge falls before the
        // current scroll offset.
        if (mScrollRect.left - container.getScrollX() < 0) {
            container.scrollTo(mScrollRect.left, 0);
        }
    }

    private OnTitleItemClickListener mListener;

    public void setOnTitleItemClickListener(OnTitleItemClickListener lis) {
        mListener = lis;
    }

    public interface OnTitleItemClickListener {
        public void onTitleItemClick(View v);
    }

    private int measureView(View child) {
        if (child == null)
            return 0;
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MIN_VALUE, 2000);
        child.measure(measureSpec, measureSpec);
        return child.getMeasuredWidth();
    }

    /**
     * Returns 0 for a position past the last child.
     */
    private int getChildWidth(int position) {
        return getChildCount() > position ? getChildAt(position).getWidth() : 0;
    }

    /**
     * Only stored; children built by the next reCreateTitle pick it up, while onThemeChanged also
     * updates the existing children.
     */
    public void initWithTheme(int theme) {
        mTheme = theme;
    }

    public void onThemeChanged(int theme) {
        mTheme = theme;
        for (int i = 0; i < getChildCount(); i++) {
            ColorTextRedDotView child = (ColorTextRedDotView) getChildAt(i);
            child.setTheme(theme);
            child.getChildAt(0).invalidate();
        }
    }
}
