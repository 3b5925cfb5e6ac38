package com.qihoo360.newssdk.page.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The portal's channel pager; swiping between channels can be switched off (setCanScroll), for
 * example while a channel's content takes the horizontal drags itself.
 */
public class NewsPortalViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public NewsPortalViewPager(Context context) {
        super(context);
    }

    public NewsPortalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
