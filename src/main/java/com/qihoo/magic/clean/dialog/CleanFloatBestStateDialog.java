/*
 * Inflates the clean_float_dialog_best_state layout into this LinearLayout when it is built from
 * XML, giving a fixed panel with no behaviour of its own.
 */
package com.qihoo.magic.clean.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo.magicmutiple.R;

public class CleanFloatBestStateDialog extends LinearLayout {
    public CleanFloatBestStateDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.clean_float_dialog_best_state, this);
    }
}
