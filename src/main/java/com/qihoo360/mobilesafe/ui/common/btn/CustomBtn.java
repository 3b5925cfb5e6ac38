/*
 * Ripple button that, when inflated with attributes, becomes focusable, clickable and centered,
 * 44dp tall, with its font size taken from a dimension resource.
 */
package com.qihoo360.mobilesafe.ui.common.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.qihoo360.mobilesafe.ui.common.other.CommonRippleButton;
import com.qihoo360.newssdk.R;

import unnamed.ViewUtils;

class CustomBtn extends CommonRippleButton {
	/**
	 * These sizes are cached in static fields on first use and reused for every later button; zero
	 * means not yet computed.
	 */
	private static int buttonHeight;
	private static float fontSize;
	protected static int smallSize;

	/**
	 * This constructor skips initView, so none of the sizing applies.
	 */
	public CustomBtn(Context context) {
		super(context);
	}

	public CustomBtn(Context context, AttributeSet attrs) {
		super(context, attrs, -1);

		initView();
	}

	private void initView() {
		setFocusable(true);
		setClickable(true);
		setGravity(Gravity.CENTER);

		if (buttonHeight == 0) {
			buttonHeight = ViewUtils
					.dpToPx(getContext(), 44f);
		}
		setHeight(buttonHeight);

		if (smallSize == 0) {
			smallSize = ViewUtils.dpToPx(getContext(), 18f);
		}
		if (fontSize == 0) {
			fontSize = getResources().getDimension(
					R.dimen.common_font_size_d);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}
}
