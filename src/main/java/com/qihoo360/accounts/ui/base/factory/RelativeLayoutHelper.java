/*
 * Builds a RelativeLayout for an inflated tag; updateView re-applies only the background through
 * the inherited setBackground, so children and layout rules come from the constructor alone.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.AttributeViewBase;

/**
 * 相对布局控件
 */
public class RelativeLayoutHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new RelativeLayout(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        setBackground(view, context, attrs);
    }

}
