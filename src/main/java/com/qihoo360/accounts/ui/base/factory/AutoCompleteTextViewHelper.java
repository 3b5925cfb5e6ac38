/*
 * Builds an AutoCompleteTextView for an inflated tag and themes it with EditTextHelper.updateView
 * unchanged, so it gets the same text, color, background and hint handling.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewHelper extends EditTextHelper {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new AutoCompleteTextView(context, attrs);
    }

}
