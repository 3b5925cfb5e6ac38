package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.apull.page.app.view.AppDetailTextProgressBar;

/**
 * The download progress button of the ad views: the app detail page's text progress bar under
 * the name the ad containers and their layouts use.
 */
public class TextProgressBar extends AppDetailTextProgressBar {

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextProgressBar(Context context) {
        super(context);
    }
}
