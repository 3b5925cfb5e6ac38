/*
 * A full-screen, focusable popup that shows a title, a message and OK/Cancel buttons from the
 * common dialog layout, centred over a tinted backdrop. The constructor runs init, which wraps the
 * inflated layout in a container that handles the Back key. It also fills the texts and wires each
 * button to dismiss the popup before calling the matching listener method. Dismissing with Back
 * calls neither listener method.
 */
package com.qihoo360.newssdk.apull.view.utils;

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

public class ApullAlertDialogPopupWindow extends PopupWindow {

    public TextView mTitle;
    public TextView mMsg;
    public TextView mBtnOK;
    public TextView mBtnCancel;

    public LayoutInflater mInflater;
    private final Context mContext;

    private LinearLayout mRoot;

    public static final int ID_BTN_CANCEL = R.id.common_btn_left;
    public static final int ID_BTN_OK = R.id.common_btn_middle;

    public interface AlertListener {

        void onClickOk();

        void onClickCancel();
    }

    /**
     * Content root of the popup; it exists so that a Back press can close the window from inside
     * the content view.
     */
    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        /**
         * A Back press is handled in two halves. The first ACTION_DOWN (repeat count 0) only
         * starts tracking. The matching, tracked and not-cancelled ACTION_UP dismisses the popup
         * and returns true without passing the event on. Back events with no dispatcher state,
         * repeated downs and untracked ups go to the default handling, as do all other keys.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean r = true;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    r = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null && state.isTracking(event) && !event.isCanceled()) {
                            ApullAlertDialogPopupWindow.this.dismiss();
                            return r;
                        }
                    }
                    r = super.dispatchKeyEvent(event);
                }
            } else {
                r = super.dispatchKeyEvent(event);
            }

            return r;
        }
    }

    public ApullAlertDialogPopupWindow(Context context, String title, String msg, final AlertListener listener) {
        super(context);
        // mContext must be set before init, because init builds the container and inflates the
        // layout with it.
        this.mContext = context;
        init(context, title, msg, listener);
    }

    private void init(final Context context, String title, String msg, final AlertListener listener) {

        PopupViewContainer content = new PopupViewContainer(mContext);
        content.setBackgroundColor(Color.parseColor("#77000000"));

        // The card wraps its content and is centred, with 25dp on each side, over the full-screen
        // backdrop container.
        FrameLayout.LayoutParams  params =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = DensityUtil.dip2px(context, 25.0F);
        params.rightMargin = DensityUtil.dip2px(context, 25.0F);

        // Inflated with no parent, so its layout comes from the params passed to addView below.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_common_dialog, null);
        content.addView(mRoot, params);


        setContentView(content);
        // MATCH_PARENT in both directions makes the backdrop cover the window. Focusable is needed
        // for key events such as Back to reach PopupViewContainer.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);


        mTitle = (TextView) mRoot.findViewById(R.id.common_txt_title);
        mMsg = (TextView) mRoot.findViewById(R.id.common_txt_content);
        mBtnOK = (TextView) mRoot.findViewById(ID_BTN_OK);
        mBtnCancel = (TextView) mRoot.findViewById(ID_BTN_CANCEL);

        mBtnOK.setText(R.string.common_confirm);
        mBtnCancel.setText(R.string.common_cancel);

        mTitle.setText(title);
        mMsg.setText(msg);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs. The listener is used without a
                // null check, so it must not be null.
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
}
