/*
 * Shows a dialog-like popup that fills the screen, with a translucent dark backdrop and a centred
 * card holding a title, a message and two buttons. The OK button sends a local broadcast with the
 * caller's action, then calls the optional confirm listener and dismisses. The cancel button calls
 * the optional cancel listener and dismisses without any broadcast. The back key is handled by the
 * inner container and only dismisses, with no listener and no broadcast. The listeners and button
 * texts can be set any time after construction, because the click handlers read them only at click
 * time.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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

public class DialogPopupWindow extends PopupWindow {

    private final Context mContext;

    public TextView mTitle;
    public TextView mMsg;
    public TextView mBtnOK;
    public TextView mBtnCancel;

    public LayoutInflater mInflater;

    private LinearLayout mRoot;

    public final static String ACTION_DIALOG_NET_PRE = "APULL_ACTION_DIALOG_NET:";
    public final static String ACTION_DIALOG_CANCEL_PRE = "APULL_ACTION_DIALOG_CANCEL:";
    /**
     * Extra key that the OK button sets to true on the intent it broadcasts.
     */
    public final static String ACTION_DIALOG_RET_EXT = "APULL_ACTION_DIALOG_RET_EXT";

    /**
     * Public so that caller listeners can tell the buttons apart by id; OK is the layout's middle
     * button and cancel its left one.
     */
    public final static int ID_BTN_OK = R.id.common_btn_middle;
    public final static int ID_BTN_CANCEL = R.id.common_btn_left;

    public DialogPopupWindow(Context ctx, String title, String message, final String action) {
        super(ctx);
        mContext = ctx;
        init(ctx, title, message, action);
    }

    private void init(Context ctx, String title, String message, final String action) {
        final PopupViewContainer container = new PopupViewContainer(mContext);
        // The container fills the whole window, so this semi-transparent black dims everything
        // behind the dialog.
        container.setBackgroundColor( Color.parseColor( "#77000000" ) );

        final FrameLayout.LayoutParams rootLayoutParams
                = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        rootLayoutParams.gravity = Gravity.CENTER;
        // Margins of 25 dp on each side keep a wide dialog from touching the screen edges.
        rootLayoutParams.leftMargin = DensityUtil.dip2px( ctx, 25 );
        rootLayoutParams.rightMargin = DensityUtil.dip2px( ctx, 25 );

        // Inflated with no parent, so the wrap-content, centred params passed to addView below
        // decide its size and position.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_common_dialog, null);

        container.addView( mRoot, rootLayoutParams );

        setContentView( container );
        // The popup matches the parent in both directions so the backdrop covers the screen;
        // setFocusable(true) lets the container receive the back key.
        setWidth( ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);

        mTitle = (TextView) mRoot.findViewById(R.id.common_txt_title);
        mMsg = (TextView) mRoot.findViewById(R.id.common_txt_content);
        mBtnOK = (TextView) mRoot.findViewById(ID_BTN_OK);
        mBtnCancel = (TextView) mRoot.findViewById(ID_BTN_CANCEL);

        View.OnClickListener btnCancelL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener is read at click time, so setPopupCancelClickL can be called
                // after the constructor has run.
                if (cancleClickL != null) {
                    cancleClickL.onClick(v);
                }
                dismiss();
            }
        };

        mBtnCancel.setOnClickListener(btnCancelL);

        mTitle.setText(title);
        mMsg.setText(message);

        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The broadcast goes out before the confirm listener runs; only receivers
                // registered with LocalBroadcastManager for exactly this action get it.
                Intent it = new Intent(action);
                it.putExtra(ACTION_DIALOG_RET_EXT, true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);

                if (certainClickL != null) {
                    certainClickL.onClick(v);
                }
                dismiss();
            }
        });

    }

    public void setPopupBtnText(String okStr, String cancleStr) {

        // A null or empty string keeps the button's current text, so one label can be changed
        // alone.
        if (!TextUtils.isEmpty(okStr) && mBtnOK != null) {
            mBtnOK.setText(okStr);
        }
        if (!TextUtils.isEmpty(cancleStr) && mBtnCancel != null) {
            mBtnCancel.setText(cancleStr);
        }
    }

    public void setPopupTitleVisibility(int visibility){
        // Hides or shows the whole title bar from the layout, not just the title text.
        mRoot.findViewById(R.id.common_ll_title_bar).setVisibility(visibility);
    }

    private View.OnClickListener certainClickL;

    public void setPopupCertainClickL(View.OnClickListener ocl) {
        this.certainClickL = ocl;
    }

    private View.OnClickListener cancleClickL;

    public void setPopupCancelClickL(View.OnClickListener ocl) {
        this.cancleClickL = ocl;
    }

    /**
     * Catches the back key: it tracks a first key-down, then dismisses on the matching key-up
     * unless the key was canceled. Other keys pass through unchanged.
     */
    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                // With no dispatcher state, back tracking can't work, so default handling applies.
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
                    if (keyDispatcherState != null) {
                        keyDispatcherState.startTracking(event, this);
                    }
                    // Consuming the first key-down makes the later key-up count as tracked;
                    // repeats of the key-down fall to the default handling.
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
                    if (keyDispatcherState != null && keyDispatcherState.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }

}
