package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

/**
 * A settings row with a title, an optional summary and a switch on the right. The row takes the
 * clicks; the owner flips the switch with setChecked.
 */
public class CommonListRowSwitcher extends LinearLayout {
	private final TextView titleView;
	private final TextView summaryView;
	private final CheckBox switchView;

	public CommonListRowSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.common_list_row_switcher, this);
		titleView = (TextView) findViewById(R.id.common_row_title);
		summaryView = (TextView) findViewById(R.id.common_row_summary);
		switchView = (CheckBox) findViewById(R.id.common_row_switch);
	}

	public void setTitleText(CharSequence text) {
		titleView.setText(text);
	}

	public void setSummaryText(CharSequence text) {
		summaryView.setText(text);
		summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setChecked(boolean checked) {
		switchView.setChecked(checked);
	}

	public boolean isChecked() {
		return switchView.isChecked();
	}
}
