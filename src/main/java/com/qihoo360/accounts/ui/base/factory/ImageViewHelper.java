/*
 * Builds an ImageView from the tag's attributes and re-themes only its background through the
 * inherited setBackground; the image itself is left as the constructor set it.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.AttributeViewBase;

/**
 * Image
 */
public class ImageViewHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ImageView(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        setBackground(view, context, attrs);
    }

}
