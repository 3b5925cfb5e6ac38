/*
 * Builds a Button for an inflated tag and themes it exactly as a TextView.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ButtonHelper extends TextViewHelper {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new Button(context, attrs);
    }

    /**
     * Only delegates, so a Button gets text color, background and text from TextViewHelper and no
     * extra attributes.
     */
    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        super.updateView(view, context, attrs);
    }

}
