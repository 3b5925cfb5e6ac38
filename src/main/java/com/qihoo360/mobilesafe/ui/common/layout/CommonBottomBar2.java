/*
 * Bottom bar with up to three buttons whose backgrounds and dividers are recomputed from their
 * visibility before every child draw and on drawable state changes. initViews inflates the layout
 * and collects the buttons into the inherited buttons array, and onAttachedToWindow then forces
 * the bar height.
 */
package com.qihoo360.mobilesafe.ui.common.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.magicmutiple.R;

import java.util.ArrayList;
import java.util.List;

public class CommonBottomBar2 extends CommonBottomBar1 {

	/**
	 * Read once from resources and shared by all bars.
	 */
	private static int btnBarHeight;

	private LinearLayout btnContainer;

	public CommonBottomBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		inflate(getContext(), R.layout.common_bottom_btns_bar2, this);

		if (btnBarHeight == 0) {
			btnBarHeight = (int) getResources().getDimension(
					com.qihoo360.newssdk.R.dimen.common_btn_bar2_height);
		}
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.VERTICAL);
		btnContainer = (LinearLayout) findViewById(R.id.common_ll_btns);
		buttons = new Button[] { (Button) findViewById(R.id.common_btn_left),
				(Button) findViewById(R.id.common_btn_middle),
				(Button) findViewById(R.id.common_btn_right) };
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ViewGroup.LayoutParams lp = getLayoutParams();
		// Relies on layout params being present once the bar is attached to a parent.
		lp.height = btnBarHeight;
		setLayoutParams(lp);
	}

	/**
	 * Each divider is the child right after its button in btnContainer. All dividers are hidden
	 * first, then shown after every visible button except the last. Example: with three visible
	 * buttons, the left gets the lower-left drawable and the middle a flat color, the right gets
	 * the lower-right drawable, and dividers follow left and middle. A single visible button gets
	 * the whole-container drawable, and with none visible nothing changes.
	 */
	private void refreshButtons() {
		if (buttons != null) {
			List<Button> visibleBtns = new ArrayList<Button>();

			for (Button btn : buttons) {
				// 隐藏间隔线
				View lineView = btnContainer.getChildAt(1 + btnContainer
						.indexOfChild(btn));
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (btn.getVisibility() == View.VISIBLE) {
					visibleBtns.add(btn);
				}
			}
			if (visibleBtns.size() == 1) {
				visibleBtns.get(0).setBackgroundResource(
						R.drawable.common_bar_btn_container);
			} else {
				for (int i = 0; i < visibleBtns.size(); i++) {
					Button visibleBtn = visibleBtns.get(i);
					if (i == visibleBtns.size() - 1) {
						// 右下角按钮
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							visibleBtn
									.setBackgroundResource(R.drawable.common_bar_btn_rb);
						} else {
							visibleBtn
									.setBackgroundResource(R.drawable.common_bar_btn_lb);
						}
					} else {
						if (i == 0) {
							// 左下角按钮
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
								visibleBtn
										.setBackgroundResource(R.drawable.common_bar_btn_lb);
							} else {
								visibleBtn
										.setBackgroundResource(R.drawable.common_bar_btn_rb);
							}
						} else {
							// 中间按钮
							visibleBtn
									.setBackgroundColor(getResources()
											.getColor(
													com.qihoo360.newssdk.R.color.common_bg_color_3));
						}
						// 显示间隔线
						View lineView = btnContainer.getChildAt(1 + btnContainer.indexOfChild(visibleBtn));
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		// Refreshing here and in drawChild keeps the styling in step with visibility changes
		// without callers triggering it.
		refreshButtons();
		super.drawableStateChanged();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		refreshButtons();
		return super.drawChild(canvas, child, drawingTime);
	}
}
