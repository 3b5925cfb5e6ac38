/*
 * Builds in code a network-error placeholder inside a FrameLayout: a vertical, horizontally
 * centred column holding an icon, a tip text and a fixed-size retry button. Both constructors run
 * the same initView. Callers wire the retry click and move the column with setContentGravity, and
 * both of these return the view for chaining. setStyle switches the button between day and night
 * looks.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class NetErrorView extends FrameLayout {

	private TextView mBtn;
	private LinearLayout container;
	private ImageView mImageV;
	private TextView mTipV;

	public NetErrorView(Context context) {
		super(context);
		initView();
	}

	public NetErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		container = new LinearLayout(getContext());
		LayoutParams containerLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		containerLp.gravity = Gravity.CENTER_HORIZONTAL;
		container.setLayoutParams(containerLp);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(container);
		mImageV = new ImageView(getContext());
		mImageV.setImageResource(R.drawable.newssdk_neterror);
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The icon gets an 18 dp gap below it (20 dp times 0.9).
		imageLp.bottomMargin = DensityUtil.dip2px(getContext(), 20 * 0.9f);
		mImageV.setLayoutParams(imageLp);
		container.addView(mImageV);
		mTipV = new TextView(getContext());
		mTipV.setText(getResources().getString(R.string.tips_net_error));
		mTipV.setGravity(Gravity.CENTER);
		mTipV.setTextColor(getResources().getColor(R.color.net_error_text));
		mTipV.setTextSize(14);
		container.addView(mTipV);
		mBtn = new TextView(getContext());
		mBtn.setGravity(Gravity.CENTER);
		mBtn.setText(R.string.tips_retry);
		// The button is a fixed 79 by 35 dp with 30 dp above and 20 dp below.
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 79), DensityUtil.dip2px(getContext(), 35));
		btnLp.topMargin = DensityUtil.dip2px(getContext(), 30);
		btnLp.bottomMargin = DensityUtil.dip2px(getContext(), 20);
		mBtn.setTextSize(14);
		mBtn.setLayoutParams(btnLp);
		// The day look is applied before the button is added, so the view starts in day style
		// until setStyle(true) is called.
		setStyle(false);
		container.addView(mBtn);
	}

	public NetErrorView setOnRetryClick(View.OnClickListener l) {
		mBtn.setOnClickListener(l);
		return this;
	}
	
	public NetErrorView setContentGravity(int gravity){
		// The cast holds because initView gave the container FrameLayout params. Setting
		// Gravity.CENTER here also centres the column vertically.
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.gravity = gravity;
		container.setLayoutParams(lp);
		return this;
	}
	
	/**
	 * Only the retry button's background and text colour change; the icon and tip keep their
	 * colours.
	 */
	public void setStyle(boolean nightMode){
		if(nightMode){
			mBtn.setBackgroundResource(R.drawable.newsdk_bg_rect_green_dark);
			mBtn.setTextColor(Color.parseColor("#547d4d"));
		}else{
			mBtn.setBackgroundResource(R.drawable.newsdk_bg_rect_green);
			mBtn.setTextColor(Color.parseColor("#29a600"));
		}
	}

}
