/*
 * Builds a full-screen popup with a translucent dark backdrop and a centered dialog showing a
 * title, a message and OK / Cancel buttons. The dialog comes from the shared common dialog layout,
 * placed inside a PopupViewContainer that covers the whole window. Either button dismisses the
 * popup first and then calls the matching AlertListener method. The back key dismisses it through
 * the container without calling the listener.
 */
package com.qihoo360.newssdk.control.push;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class PushNewsPopupWindow extends PopupWindow {
    private final Context mContext;

    private LinearLayout mRoot;
    
    public TextView mTitle;
    public TextView mMsg;
    public TextView mBtnOK;
    public TextView mBtnCancel;
    public LayoutInflater mInflater;

    /**
     * OK uses the layout's middle button and Cancel its left button; other buttons in the layout
     * keep their defaults.
     */
    public static final int ID_BTN_OK = R.id.common_btn_middle;
    public static final int ID_BTN_CANCEL = R.id.common_btn_left;

    public PushNewsPopupWindow(Context context, String title, String msg, final PushNewsPopupWindow.AlertListener l) {
        super(context);
        mContext = context;
        init(context, title, msg, l);
    }

    private void init(final Context context, String title, String msg, final PushNewsPopupWindow.AlertListener l) {
        PopupViewContainer container = new PopupViewContainer(mContext);
        // Semi-transparent black, so the screen behind stays visible but dimmed.
        container.setBackgroundColor(Color.parseColor("#77000000"));

        // Dialog wraps its content, centered, with 25 dp side margins so it never touches the
        // screen edges.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = DensityUtil.dip2px(context, 25);
        lp.rightMargin = DensityUtil.dip2px(context, 25);

        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_common_dialog, null);
        container.addView(mRoot, lp);

        this.setContentView(container);
        // The window fills the screen so the backdrop covers everything. Focusable is needed for
        // key events, including back, to reach the container.
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // No background drawable is set; back-key dismissal is done by PopupViewContainer.
        this.setBackgroundDrawable(null);

        mTitle = (TextView) mRoot.findViewById(R.id.common_txt_title);
        mMsg = (TextView) mRoot.findViewById(R.id.common_txt_content);
        mBtnOK = (TextView) mRoot.findViewById(ID_BTN_OK);
        mBtnCancel = (TextView) mRoot.findViewById(ID_BTN_CANCEL);
        mBtnOK.setText(R.string.newssdk_push_popupwindow_ok);
        mBtnCancel.setText(R.string.newssdk_push_popupwindow_cancel);
        mTitle.setText(title);
        mMsg.setText(msg);

        // l must be non-null; a click otherwise throws after the popup has already been dismissed.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                l.onClickCancel();
            }
        });

        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                l.onClickOk();
            }
        });
    }

    /**
     * Root view of the popup; it only changes how the back key is handled.
     */
    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // A back press is consumed on ACTION_DOWN (first press only) and tracked; the
            // matching, uncanceled ACTION_UP dismisses the popup. Without a dispatcher state, or
            // for other keys and untracked events, normal dispatch applies.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        PushNewsPopupWindow.this.dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

    }

    /**
     * Called after the popup has been dismissed by the matching button.
     */
    public static interface AlertListener {
        void onClickOk();
        void onClickCancel();
    }

}
