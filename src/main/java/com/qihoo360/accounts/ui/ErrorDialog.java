/*
 * Builds the error dialog's view and its buttons. onCreateDialogView must run first: it inflates
 * the layout, hides the top back and right controls, and caches the inflater, the button
 * container, the title and the message view. setDialogInfo then sets the texts and adds one button
 * per label, and each button reports its index to the click listener. An interceptor registered
 * before setDialogInfo is given a handle to each button as it is created, so it can change that
 * button's text or enabled state.
 */
package com.qihoo360.accounts.ui;

import unnamed.ResourceIds2;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ErrorDialogView;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.ViewIds;

public class ErrorDialog implements ErrorDialogView {

    private View mRootView = null;
    private ErrorDialogClickListener mClickEvent;
    private ErrorDialogInterceptor mInterceptor;
    private LinearLayout mBtnsLayout;
    private TextView mTitle;
    private TextView mContent;
    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        mLayoutInflater = inflater;
        mRootView = mLayoutInflater.inflate(LayoutIds.qihoo_accounts_dialog_do_error, null, false);
        mRootView.findViewById(ViewIds.qihoo_accounts_top_back).setVisibility(View.GONE);
        mRootView.findViewById(ViewIds.qihoo_accounts_top_right).setVisibility(View.GONE);

        mBtnsLayout = (LinearLayout) mRootView.findViewById(ViewIds.add_accounts_dialog_btn_layout);
        mTitle = (TextView) mRootView.findViewById(ViewIds.qihoo_accounts_top_title);
        mContent = (TextView) mRootView.findViewById(ViewIds.add_accounts_dialog_error_message_text);

        return mRootView;
    }

    @Override
    public void setDialogInfo(ErrorDialogClickListener clickEvent,
                              String title,
                              CharSequence message,
                              String... btns) {
        mClickEvent = clickEvent;

        // More than two labels are stacked vertically; zero to two sit in a row. For example,
        // three labels give VERTICAL and two give HORIZONTAL.
        if (btns != null && btns.length > 2) {
            mBtnsLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            mBtnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        // Buttons are appended without clearing the container, so a second setDialogInfo call on
        // the same view adds a second set of buttons.
        if (btns != null) {
            for (int i = 0; i < btns.length; i++) {
                mBtnsLayout.addView(generateBtnView(btns[i], i));
            }
        }

        mTitle.setText(title);

        // A null or empty message hides the message view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(message)) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(message);
        }
    }

    @Override
    public void setOnErrorDialogBtnInterceptor(ErrorDialogInterceptor errorDialogInterceptor) {
        mInterceptor = errorDialogInterceptor;
    }

    private View generateBtnView(final String btn, final int viewIndexToActivity) {
        // The button is inflated against mBtnsLayout only to get its layout params and is not
        // attached (false); setDialogInfo does the addView.
        final TextView rootView = (TextView) mLayoutInflater.inflate(LayoutIds.error_dialog_btn_view, mBtnsLayout, false);
        rootView.setText(btn);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mClickEvent is read when the click happens, so the listener from the latest
                // setDialogInfo call receives the index of the label in the btns array.
                mClickEvent.onClick(viewIndexToActivity);
            }
        });

        // The interceptor is checked only at creation, so one set after setDialogInfo never sees
        // buttons that already exist.
        if (mInterceptor != null) {
            mInterceptor.update(viewIndexToActivity, new ErrorDialogView.ErrorDialogButton() {
                @Override
                public void setText(String text) {
                    rootView.setText(text);
                }

                @Override
                public void setEnable(boolean enable) {
                    rootView.setEnabled(enable);
                }

                @Override
                public String getText() {
                    // Returns the original label, not any text later applied through setText.
                    return btn;
                }
            });
        }

        return rootView;
    }

}
