/*
 * A title bar that can be drawn partly shown, as a percentage: children are shifted down so the
 * top part of the content appears at the bottom of the bar. Touches are intercepted unless the
 * percentage is exactly 100. mPercent starts at 0, so the bar begins hidden and touch-blocking
 * until a caller sets it. setBackgroundColor at 0 percent clears the parent's background and
 * colours the first ViewPager found in the parent instead of this view.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class NewsPortalTitleRelaLayout extends RelativeLayout {

	private int mPercent;
	private int mColor;

	public NewsPortalTitleRelaLayout(Context context) {
		super(context, null);
	}

	public NewsPortalTitleRelaLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// When the view's top is 0, getBottom equals its height. For a 100 px bar at 40 percent
		// the shift is 60 px, so the content's top 40 px show in the bar's bottom 40 px; 100 gives
		// no shift and 0 pushes everything out of view.
		canvas.translate(0, getBottom() - mPercent * getMeasuredHeight() / 100);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	// 当显示比例不为100时中断touch事件，防止点错标题
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mPercent != 100) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	// 设置显示百分比
	public void setTitleShowPercent(int percent) {
		// The value is not clamped; the offset in dispatchDraw follows whatever number is passed.
		mPercent = percent;
		invalidate();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		mColor = color;
		// The percentage is checked only at call time, so changing it later does not move an
		// already applied colour.
		if(mPercent == 0) {
			ViewParent parent = getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup)parent).setBackgroundColor(Color.parseColor("#00000000"));
				// 同时设置内部ViewPager的背景
				ViewPager pager = findViewPager((ViewGroup)parent);
				if (pager != null) {
					pager.setBackgroundColor(mColor);
				}
			}
		} else {
			super.setBackgroundColor(color);
		}
		invalidate();
	}

	//递归查找内部的Viewpager
	private ViewPager findViewPager(ViewGroup view) {
		// The search is depth-first in child order and returns the first ViewPager found. Because
		// it starts at the parent, it can find a ViewPager beside this view rather than inside it.
		// It returns null when there is none.
		for (int i = 0 ; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof ViewPager) {
				return (ViewPager) child;
			} else if (child instanceof ViewGroup) {
				ViewPager pager = findViewPager((ViewGroup)child);
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}

}
