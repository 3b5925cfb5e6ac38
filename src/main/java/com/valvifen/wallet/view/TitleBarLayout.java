/*
 * Builds a 48dp-tall, full-width title bar entirely in code: a 16dp back icon loaded from an asset
 * sits at the left, and a single-line white title sits to its right. The constructor creates and
 * adds both children, sizes the bar and attaches click listeners, so setTitle and
 * setLeftImageResource can be called as soon as the bar exists. Other classes find the bar through
 * its children's fixed ids, and getBackButton exposes the icon to callers outside the class.
 */
package com.valvifen.wallet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BackClickListener;
import unnamed.FinishClickListener;

public class TitleBarLayout extends RelativeLayout {

	private ImageView backButton;
	private TextView titleView;

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TitleBarLayout.class.getSimpleName();

		backButton = createBackButton();

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_VERTICAL);
		// RIGHT_OF needs the back button's id, so createBackButton has to run first and set id
		// 10002 before this rule is added.
		layoutParams.addRule(RIGHT_OF, backButton.getId());
		TextView titleView = new TextView(getContext());
		// The fixed id lets code that holds only the activity find the title with findViewById.
		titleView.setId(10003);
		titleView.setLayoutParams(layoutParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(0xffffffff);
		titleView.setIncludeFontPadding(false);
		this.titleView = titleView;

		// The explicit indexes keep the back button as child 0 and the title as child 1.
		addView(this.backButton, 0);
		addView(this.titleView, 1);

		RelativeLayout.LayoutParams nLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		setLayoutParams(nLayoutParams);
		setBackgroundColor(0xff344144);

		// Both listeners receive this bar, not the child view they are attached to.
		this.backButton.setOnClickListener(new FinishClickListener(this));
		this.titleView.setOnClickListener(new BackClickListener(this));
	}

	private ImageView createBackButton() {
		ImageView btn = new ImageView(getContext());
		btn.setId(10002);
		int btnSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics());
		LayoutParams layoutParams = new LayoutParams(btnSize, btnSize);
		layoutParams.addRule(CENTER_VERTICAL);
		int btnMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
				.getDisplayMetrics());
		// The right margin is twice the left, so with 12dp margins the icon has 12dp before it and
		// 24dp between it and the title.
		layoutParams.setMargins(btnMargin, 0, btnMargin + btnMargin, 0);
		btn.setScaleType(ImageView.ScaleType.CENTER);

		InputStream inputStream = null;
		try {
			// If the asset cannot be opened, the exception is swallowed below; the button is still
			// sized and returned, just without a background.
			inputStream = getContext().getResources().getAssets().open("qp_wallet_btn_titlebar_back.png");
			Drawable drawable = Drawable.createFromStream(inputStream, "qp_wallet_btn_titlebar_back.png");
			btn.setBackgroundDrawable(drawable);
		} catch (IOException e) {
		} finally {
			// Closing in finally releases the stream whether or not decoding succeeded, and any
			// error from close is ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		btn.setLayoutParams(layoutParams);
		return btn;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means the bar never intercepts touches, so they always reach the back
		// button and the title.
		return false;
	}

	/**
	 * A static accessor lets classes outside this one reach the private back button.
	 */
	public static ImageView getBackButton(TitleBarLayout tlTitleBar) {
		return tlTitleBar.backButton;
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void setLeftImageResource(int imageResource) {
		backButton.setImageResource(imageResource);
	}
}
