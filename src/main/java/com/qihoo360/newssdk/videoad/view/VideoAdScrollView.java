/*
 * Scroll view that lets its owner override touch interception and be told of size and scroll
 * changes through a single listener.
 */
package com.qihoo360.newssdk.videoad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VideoAdScrollView extends ScrollView {

    private OnSizeChangedListener onSizeChangeL;

    /**
     * Set to 1 to always intercept touches from children, 2 to never intercept, and any other
     * value (0 by default) for the normal ScrollView decision.
     */
    private int forceIntercept;

    public VideoAdScrollView(Context context) {
        super(context);
    }

    public VideoAdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ok = false;
        try {
            // Any exception thrown by ScrollView's touch handling is swallowed, and the event is
            // then reported as not consumed.
            ok = super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return ok;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 强制拦截
        if (forceIntercept == 1) {
            return true;
        } else if (forceIntercept == 2) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The scroll is applied by ScrollView first, then the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);

        if (onSizeChangeL != null) {
            onSizeChangeL.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is told before ScrollView handles the resize.
        if (onSizeChangeL != null) {
            onSizeChangeL.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSizeListener(OnSizeChangedListener l) {
        onSizeChangeL = l;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setForceIntercept(int forceIntercept) {
        this.forceIntercept = forceIntercept;
    }
}
