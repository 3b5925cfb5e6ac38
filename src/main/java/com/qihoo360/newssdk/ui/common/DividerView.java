package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * The line under a news card: as wide as its parent allows and as tall as its drawable (at least
 * half a dp), drawn with the theme's list divider.
 */
public class DividerView extends View {

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getBackground();
        int height = Math.max(d != null ? d.getIntrinsicHeight() : 0, DensityUtil.dip2px(getContext(), 0.5f));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
