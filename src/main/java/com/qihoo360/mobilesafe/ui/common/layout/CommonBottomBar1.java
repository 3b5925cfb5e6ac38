package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom bar of a dialog: up to three buttons, cancel on the left, OK in the middle and an option
 * on the right (the order CommonDialog.setButtonVisible uses). A subclass inflates its layout and fills buttons in initViews.
 */
public class CommonBottomBar1 extends LinearLayout {

	protected Button[] buttons;

	public CommonBottomBar1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	protected void initViews() {
	}

	public Button getButtonCancel() {
		return buttons[0];
	}

	public Button getButtonOK() {
		return buttons[1];
	}

	public Button getButtonOption() {
		return buttons[2];
	}
}
