/*
 * Shows a view as a separate application-panel window attached to the window of an anchor view,
 * wrapped in a vertical LinearLayout container that intercepts Back and touch events. The caller
 * constructs it with an anchor, calls setContentView, then showAtLocation, and dismiss removes the
 * window. hasAdded links the two ends: showAtLocation sets it after WindowManager.addView, and
 * dismiss removes the container only while it is set, so a second dismiss does nothing. Back
 * presses and touches outside the content go to the registered listeners, or close the popup when
 * no listener is set.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class PopupWindowView {
    WindowManager wm;
    WindowManager.LayoutParams wp;
    /**
     * True from a completed showAtLocation until the next dismiss that removes the view.
     */
    boolean hasAdded;
    PopupViewContainer contentView;

    /**
     * The popup is made a panel of the anchor's window through its token, and getWindowToken
     * returns null for a view not attached to a window, so the anchor should already be attached.
     */
    public PopupWindowView(View v, boolean needDim) {
        Context context = v.getContext();
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wp = new WindowManager.LayoutParams();
        wp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wp.format = PixelFormat.RGBA_8888;
        // FLAG_DIM_BEHIND is always set; dimAmount below decides how much darkening happens, 0.5
        // with needDim and 0 without.
        wp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (needDim) {
            wp.dimAmount = 0.5f;
        } else {
            wp.dimAmount = 0.0f;
        }
        wp.token = v.getWindowToken();
    }

    /**
     * Must run before showAtLocation, which adds contentView to the window manager.
     */
    public void setContentView(View view) {
        contentView = new PopupViewContainer(view.getContext());
        contentView.addView(view);
    }

    /**
     * x and y are offsets measured from the edge chosen by gravity, as WindowManager.LayoutParams
     * defines them.
     */
    public void showAtLocation(int gravity, int x, int y) {
        wp.gravity = gravity;
        wp.x = x;
        wp.y = y;
        wm.addView(contentView, wp);
        hasAdded = true;
    }

    OnKeyBackListener mKeyBackListener;
    OnTouchOutsideListener mTouchOutsideListener;

    public void setOnBackListener(OnKeyBackListener l) {
        mKeyBackListener = l;
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener l) {
        mTouchOutsideListener = l;
    }

    /**
     * An exception from removeView is swallowed and leaves hasAdded true.
     */
    public void dismiss() {
        try {
            if (hasAdded) {
                wm.removeView(contentView);
                hasAdded = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inner class, so it reads the outer popup's listeners and calls its dismiss.
     */
    class PopupViewContainer extends LinearLayout {
        public PopupViewContainer(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back handling: the first down press starts tracking and fires onBack, or
                // dismisses when no listener is set, ignoring auto-repeats. The matching up is
                // consumed if it was tracked and not cancelled. Without a dispatcher state the
                // event takes the default path.
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    if (mKeyBackListener != null) {
                        mKeyBackListener.onBack();
                    } else {
                        dismiss();
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            // A down touch whose coordinates fall outside this container's bounds counts as
            // outside. For example x = -5, or y equal to getHeight().
            if ((ev.getAction() == MotionEvent.ACTION_DOWN) &&
                    ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                if (mTouchOutsideListener != null) {
                    mTouchOutsideListener.onTouchOutside();
                } else {
                    dismiss();
                }
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            } else {
                return super.onTouchEvent(ev);
            }
        }
    }

    public interface OnKeyBackListener {
        public void onBack();
    }

    public interface OnTouchOutsideListener {
        public void onTouchOutside();
    }
}
