package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener the scroll position and when scrolling starts (1) and
 * stops (0).
 */
public class CommonScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int t);

        void onScrollStateChanged(int rollState);
    }

    private ScrollListener mListener;
    private int mLastY = -1;
    private final Runnable mStopCheck = new Runnable() {
        @Override
        public void run() {
            if (mLastY == getScrollY()) {
                mLastY = -1;
                if (mListener != null) {
                    mListener.onScrollStateChanged(0);
                }
            } else {
                mLastY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public CommonScrollView(Context context) {
        super(context);
    }

    public CommonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (mLastY == -1 && mListener != null) {
                mListener.onScrollStateChanged(1);
            }
            mLastY = getScrollY();
            removeCallbacks(mStopCheck);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mStopCheck);
            postDelayed(mStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
