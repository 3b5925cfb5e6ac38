/*
 * Shows a full-screen confirm/cancel dialog as a PopupWindow: a translucent dark container fills
 * the window and centers an inflated dialog layout. The dialog's title, message and two button
 * labels are filled in during construction. Each button dismisses the popup first and then calls
 * the matching AlertListener method. The inner container handles the Back key itself, so a
 * completed Back press closes the popup like a dismissal without any listener callback.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class AlertDialogPopupWindow extends PopupWindow {

    /**
     * Kept so init can build the container and inflate the layout before any view exists.
     */
    private final Context mContext;
    public LayoutInflater mInflater;
    public TextView mTitle;
    public TextView mMsg;
    public TextView mBtnOK;
    public TextView mBtnCancel;
    /**
     * The OK action is the layout's middle button and Cancel is its left one; callers can use
     * these ids with the public view fields to restyle the dialog after construction.
     */
    public static final int ID_BTN_OK = R.id.common_btn_middle;
    public static final int ID_BTN_CANCEL = R.id.common_btn_left;
    private LinearLayout mRoot;
    /**
     * The listener is called without a null check on either button, so it must not be null.
     */
    public AlertDialogPopupWindow(Context context, String title, String content, final AlertListener listener) {
        super(context);

        mContext = context;

        init(context, title, content, listener);
    }

    private void init(Context context, String title, String content, final AlertListener listener) {
        PopupViewContainer container = new PopupViewContainer(mContext);
        // Semi-transparent black fills the whole window behind the dialog and dims the screen.
        container.setBackgroundColor (Color.parseColor("#77000000"));

        // The dialog wraps its content and is centered, with 25dp side margins so a wide message
        // never reaches the screen edges.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        flp.leftMargin = DensityUtil.dip2px(context, 25);
        flp.rightMargin = DensityUtil.dip2px(context, 25);

        // Inflated with no parent; its layout params come from addView with flp instead.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_common_dialog, null);
        container.addView(mRoot,flp);

        setContentView(container);

        // Matching the parent in both directions lets the dim background cover the whole screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup must be focusable so that key events, Back included, reach
        // PopupViewContainer.dispatchKeyEvent.
        setFocusable(true);
        setBackgroundDrawable(null);

        mTitle = (TextView) mRoot.findViewById(R.id.common_txt_title);
        mMsg = (TextView) mRoot.findViewById(R.id.common_txt_content);
        mBtnOK = (TextView) mRoot.findViewById(ID_BTN_OK);
        mBtnCancel = (TextView) mRoot.findViewById(ID_BTN_CANCEL);

        mBtnOK.setText(R.string.common_confirm);
        mBtnCancel.setText(R.string.common_cancel);

        mTitle.setText(title);
        mMsg.setText(content);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback, so the listener always runs with the
                // dialog already closed.
                dismiss();
                listener.onClickCancel();
            }
        });

        mBtnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickOk();
            }
        });
    }

    public interface AlertListener {
        void onClickOk();

        void onClickCancel();
    }

    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        /**
         * Back is tracked from its first, non-repeated ACTION_DOWN and dismisses the popup only on
         * a tracked, uncanceled ACTION_UP. Without a dispatcher state, and for every other key,
         * default dispatch applies.
         */
        @Override public boolean dispatchKeyEvent(KeyEvent event) {
            boolean result = false;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    result = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        // Tracking marks this view as the Back press's owner, so isTracking is
                        // true for the matching up event.
                        state.startTracking(event, this);
                    }
                    result = true;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        state = getKeyDispatcherState();
                        if (state != null
                                && state.isTracking(event)
                                && !event.isCanceled()) {
                            dismiss();
                            return true;
                        }
                    }
                    result = super.dispatchKeyEvent(event);
                }
            } else {
                result = super.dispatchKeyEvent(event);
            }

            return result;
        }
    }
}
