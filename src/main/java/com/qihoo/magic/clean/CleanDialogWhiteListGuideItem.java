/*
 * Compound view that inflates the white-list guide layout and lets its owner attach a click
 * handler to the guide button.
 */
package com.qihoo.magic.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.magicmutiple.R;

public class CleanDialogWhiteListGuideItem extends LinearLayout {

    Button guideButton;

    public CleanDialogWhiteListGuideItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.clean_white_list_guide_dialog_item, this);
        guideButton = (Button) findViewById(R.id.clean_white_list_guide_btn);
    }

    /**
     * Replaces any listener set earlier; this class sets none on the button itself.
     */
    public void setGuideBtnClickListener(View.OnClickListener listener) {
        guideButton.setOnClickListener(listener);
    }
}
