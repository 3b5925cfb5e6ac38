/*
 * Builds a plain View for an inflated tag and themes just its background with the inherited
 * setBackground, the same handling the layout and image helpers use.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AttributeViewBase;

public class ViewHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new View(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        setBackground(view, context, attrs);
    }

}
