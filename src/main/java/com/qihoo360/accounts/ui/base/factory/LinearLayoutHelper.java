/*
 * Builds an IcsLinearLayout for an inflated tag and re-themes only its background through the
 * inherited setBackground; every other attribute comes from the view's own constructor.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.accounts.ui.base.widget.IcsLinearLayout;

import unnamed.AttributeViewBase;

/**
 * 线性布局控件
 */
public class LinearLayoutHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {

        return new IcsLinearLayout(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        setBackground(view, context, attrs);
    }

}
