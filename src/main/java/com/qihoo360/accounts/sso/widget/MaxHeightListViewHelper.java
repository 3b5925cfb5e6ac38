package com.qihoo360.accounts.sso.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AttributeViewBase;

/**
 * Lets the themed inflater create the SSO account list (MaxHeightListView) and skin its
 * background like the other views.
 */
public class MaxHeightListViewHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new MaxHeightListView(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        setBackground(view, context, attrs);
    }
}
