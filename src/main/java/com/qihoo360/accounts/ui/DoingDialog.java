/*
 * Supplies the content of the progress ("doing") dialog. onCreateDoingView inflates the layout and
 * keeps its root view, getDoingTextView finds the text view inside that root, and the width comes
 * from DialogWidthUtils.
 */
package com.qihoo360.accounts.ui;

import unnamed.ResourceIds2;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import unnamed.DialogWidthUtils;
import unnamed.LoadingView2;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.ViewIds;

public class DoingDialog implements LoadingView2 {


    private View mRootView = null;

    public DoingDialog() {
    }

    @Override
    public TextView getDoingTextView() {
        // Depends on mRootView, which is set by onCreateDoingView; calling this first dereferences
        // null.
        return (TextView) mRootView.findViewById(ViewIds.dialog_rotate_text);
    }

    @Override
    public View onCreateDoingView(LayoutInflater inflater) {
        mRootView = inflater.inflate(LayoutIds.qihoo_accounts_dialog_doing, null, false);
        return mRootView;
    }

    @Override
    public int getLoadingViewWidth(Context context) {
        return DialogWidthUtils.getDialogWidth(context);
    }
}
