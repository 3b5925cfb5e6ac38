/*
 * Builds the prompt dialog's view. onCreateDialogView inflates the layout and caches the inflater,
 * the message view and the button container. setDialogInfo must come after it: it sets the message
 * and appends one button per label, and each button reports its array index to the listener.
 * Unlike ErrorDialog, this dialog has no title, no orientation rule and no interceptor.
 */
package com.qihoo360.accounts.ui;

import unnamed.ResourceIds2;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DialogView;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.ViewIds;

public class PromptDialog implements DialogView {


    private View mRootView = null;
    private DialogClickListener mClickEvent;
    private LinearLayout mBtnsLayout;
    private TextView mMessage;
    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        mLayoutInflater = inflater;
        mRootView = mLayoutInflater.inflate(LayoutIds.qihoo_accounts_dialog_prompt, null, false);

        mMessage = (TextView) mRootView.findViewById(ViewIds.qihoo_accounts_dialog_prompt_message);
        mBtnsLayout = (LinearLayout) mRootView.findViewById(ViewIds.add_accounts_dialog_btn_layout);

        return mRootView;
    }

    @Override
    public void setDialogInfo(DialogClickListener clickEvent, CharSequence message, String... btns) {
        mClickEvent = clickEvent;

        mMessage.setText(message);

        // A null btns adds no buttons. Labels are appended to whatever the container already
        // holds.
        if (btns != null) {
            for (int i = 0; i < btns.length; i++) {
                mBtnsLayout.addView(generateBtnView(btns[i], i));
            }
        }
    }

    private View generateBtnView(String btn, final int viewIndexToActivity) {
        // Inflated with the container as parent only to get layout params, and not attached;
        // setDialogInfo adds the view.
        TextView rootView = (TextView) mLayoutInflater.inflate(LayoutIds.prompt_dialog_btn_view, mBtnsLayout, false);
        rootView.setText(btn);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickEvent.onClick(viewIndexToActivity);
            }
        });

        return rootView;
    }

}
