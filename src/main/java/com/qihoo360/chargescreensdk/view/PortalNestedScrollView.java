/*
 * A ScrollView that snaps to its top or its bottom when a touch ends away from the bottom. Once at
 * the bottom it stops intercepting touches, so its children scroll instead. Scroll changes post a
 * what=0 message with the scroll position and maximum to GlobalManagerLocal. Reaching the bottom
 * posts a single what=1 message and sets ActionManager's refreshing state through
 * setPortalCanScroll.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ScrollView;

import com.qihoo360.chargescreensdk.control.GlobalManagerLocal;

import unnamed.ActionManager;
import unnamed.Logger4;

public class PortalNestedScrollView extends ScrollView {

    private ViewConfiguration viewConfig;
    private int activePointerId = -1;
    private int touchSlop = 0;

    private boolean portalCanScroll = false;
    /**
     * Set on the first notifyFullScreen and never cleared, so what=1 is posted at most once per
     * instance.
     */
    private boolean fullScreenNotified = false;

    public PortalNestedScrollView(Context context) {
        super(context);
        initTouchSlop();
    }

    public PortalNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        this.viewConfig = ViewConfiguration.get(getContext());
        this.touchSlop = viewConfig.getScaledTouchSlop();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // ScrollView normally scrolls to a newly focused child; skipping that for a ListView keeps
        // the current position.
        if (!(focused instanceof ListView)) {
            super.requestChildFocus(child, focused);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (!isAtBottom()) {
                        // Posted so the snap runs after super.dispatchTouchEvent has handled the
                        // up event. Example: a content range of 1500 and a height of 1000 give a
                        // maximum of 500 and a threshold of 100. A release at scrollY 120 scrolls
                        // to the bottom; a release at 80 scrolls back to the top.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (isPastThreshold()) {
                                    Logger4.logDebug("PortalNestedScrollView", "fullScroll(ScrollView.FOCUS_DOWN)");
                                    fullScroll(ScrollView.FOCUS_DOWN);
                                    setPortalCanScroll(true);
                                    notifyFullScreen();
                                } else {
                                    Logger4.logDebug("PortalNestedScrollView", "fullScroll(ScrollView.FOCUS_UP)");
                                    fullScroll(ScrollView.FOCUS_UP);
                                }
                            }
                        });
                    } else {
                        if (isAtBottom()) {
                            notifyFullScreen();
                        }
                    }
                    break;
            }
            result = super.dispatchTouchEvent(event);
        }
        catch (IllegalArgumentException e) {
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // At the bottom the event passes to the children instead of this view taking over the
        // drag.
        if (isAtBottom()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The what=0 message carries scrollY in arg1 and the maximum scroll in arg2.
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = getScrollY();
        msg.arg2 = getMaxScroll();
        GlobalManagerLocal.postMessage(msg);
    }

    public void notifyFullScreen() {
        if (!fullScreenNotified) {
            fullScreenNotified = true;
            Logger4.logDebug("PortalNestedScrollView", "callOnFullScreen");
            Message msg = new Message();
            msg.what = 1;
            GlobalManagerLocal.postMessage(msg);
        }
    }


    public void setPortalCanScroll(boolean scroll) {
        if (portalCanScroll != scroll) {
            portalCanScroll = scroll;
            ActionManager.setRefreshing(portalCanScroll);
        }
    }

    /**
     * Besides returning the answer, this updates portalCanScroll, so every call from touch
     * handling can switch ActionManager's refreshing state.
     */
    private boolean isAtBottom() {
        boolean atBottom = getScrollY() >= getMaxScroll();
        // A maximum of zero or less (content no taller than the view), or a scaleX of zero or
        // less, never counts as the bottom.
        if (getScaleX() <= 0.0f || getMaxScroll() <= 0) {
            atBottom = false;
        }
        setPortalCanScroll(atBottom);
        return atBottom;
    }

    private int getMaxScroll() {
        // Computed on every call, so content and height changes are reflected.
        return computeVerticalScrollRange() - getHeight();
    }

    private boolean isPastThreshold() {
        return getScrollY() >= getMaxScroll() * 0.2f;
    }

}
