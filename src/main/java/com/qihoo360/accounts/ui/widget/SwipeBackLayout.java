package com.qihoo360.accounts.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The bottom sheet's frame: its content can be dragged down; let go past a third of its height it
 * leaves like the back key, otherwise it slides back. The listener hears every move (as fractions
 * of the sheet's and the screen's height) and taps that were no drag.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);

        void onClickEvent();
    }

    private final int mTouchSlop;
    private OnSwipeBackListener mListener;
    private float mDownY;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        mListener = listener;
    }

    /** Puts the content back in place (a new page is shown). */
    public void resetState() {
        mDragging = false;
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mListener != null) {
                    mListener.onClickEvent();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return false;
        }
        float dy = Math.max(0, ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dy > mTouchSlop) {
                    mDragging = true;
                }
                content.setTranslationY(dy);
                if (mListener != null && getHeight() > 0) {
                    mListener.onViewPositionChanged(dy / getHeight(),
                            dy / getResources().getDisplayMetrics().heightPixels);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onClickEvent();
                }
                if (dy > getHeight() / 3f && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                } else {
                    content.animate().translationY(0).start();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
