/*
 * A LinearLayout that adds no behaviour; its three constructors pass straight through so it can be
 * built in code or inflated from XML.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NewsWebViewContainer extends LinearLayout {

	public NewsWebViewContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewsWebViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsWebViewContainer(Context context) {
		super(context);
	}

}
