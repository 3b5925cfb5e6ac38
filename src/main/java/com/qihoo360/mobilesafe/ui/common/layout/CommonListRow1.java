package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

/**
 * A settings row: a title on the left (android:text of the row) and a status text on the right.
 */
public class CommonListRow1 extends LinearLayout {
	private final TextView titleView;
	private final TextView statusView;

	public CommonListRow1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.common_list_row1, this);
		titleView = (TextView) findViewById(R.id.common_row_title);
		statusView = (TextView) findViewById(R.id.common_row_status);
		if (attrs != null) {
			int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
			if (textRes != 0) {
				titleView.setText(textRes);
			}
		}
	}

	public void setTitleText(CharSequence text) {
		titleView.setText(text);
	}

	public void setStatusText(CharSequence text) {
		statusView.setText(text);
	}

	public void setStatusText(int resId) {
		statusView.setText(resId);
	}

	public CharSequence getStatusText() {
		return statusView.getText();
	}
}
