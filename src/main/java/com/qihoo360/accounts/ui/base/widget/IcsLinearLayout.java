package com.qihoo360.accounts.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The linear layout the sign-in screens inflate for LinearLayout tags (dividers and all come from
 * the platform's LinearLayout).
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
