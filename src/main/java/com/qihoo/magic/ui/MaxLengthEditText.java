package com.qihoo.magic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The rename field of the home screen; its length limit comes from android:maxLength in the layout.
 */
public class MaxLengthEditText extends EditText {

    public MaxLengthEditText(Context context) {
        super(context);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
