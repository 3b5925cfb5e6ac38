package com.qihoo.magic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The trial label in the corner of a home-grid item ("expired", "n days left").
 */
public class SuperscriptView extends TextView {

    public SuperscriptView(Context context) {
        super(context);
    }

    public SuperscriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperscriptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
