/*
 * Draws a horizontal progress bar from an inflated layout that holds a background image and a
 * foreground bar image, each colored through its own setter. setProgress stores the value and sets
 * the bar's layout width to the same fraction of the background's measured width. Call setMax
 * before setProgress, and the background must already be laid out for the bar to get a nonzero
 * width.
 */
package com.qihoo360.mobilesafe.ui.common.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.magicmutiple.R;

public class CommonProgressBar1 extends LinearLayout {
	private final Context context;
	private int maxValue = 100;
	private int progressValue = 0;
	private ImageView barBgView = null;
	private ImageView barView = null;

	public CommonProgressBar1(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CommonProgressBar1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private final void initView() {
		inflate(context, R.layout.common_progress_bar1, this);
		barView = (ImageView) findViewById(R.id.common_progress_bar);
		barBgView = (ImageView) findViewById(R.id.common_progress_bar_bg);
		// The bar stays hidden until a nonzero progress is set.
		barView.setVisibility(View.GONE);
	}

	public void setBarBgColor(int color) {
		barBgView.setBackgroundColor(color);
	}
	
	public void setBarColor(int color) {
		barView.setBackgroundColor(color);
	}
	
	public void setMax(int value) {
		maxValue = value;
	}

	public void setProgress(int progress) {
		// A value above the maximum is ignored entirely, so the stored progress and the bar width
		// stay as they were.
		if (progress <= maxValue) {
			if (progress == 0) {
				progressValue = 0;
				barView.setVisibility(View.INVISIBLE);
			} else {
				barView.setVisibility(View.VISIBLE);
				progressValue = progress;
			}

			ViewGroup.LayoutParams lp = barView.getLayoutParams();
			if (lp != null) {
				lp.width = getCountLength();
				barView.setLayoutParams(lp);
			}
		}
	}

	private int getCountLength() {
		int allSizeWidth = barBgView.getWidth();
		int countLength = 0;
		if (maxValue == 0) {
			countLength = allSizeWidth;
		} else {
			// Integer division truncates: a 300-pixel background with progress 25 of 100 gives
			// 300*25/100 = 75 pixels.
			countLength = (allSizeWidth * progressValue / maxValue);
		}
		return countLength;
	}

	public int getProgress() {
		return progressValue;
	}
}
