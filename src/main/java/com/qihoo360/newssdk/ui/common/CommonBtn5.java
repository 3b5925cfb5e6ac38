/*
 * Styles a ripple button with fixed padding, height, text size and corner radius.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.qihoo360.mobilesafe.ui.common.other.CommonRippleButton;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 按钮，RoundRadius-8，Height-30，PaddingLR-14，FontSize-15
 */
public class CommonBtn5 extends CommonRippleButton {
    /**
     * Static and shared by all instances: each value is computed once, with the density of the
     * first context that builds a button, and reused afterwards.
     */
    private static float sRoundRadius;
    private static int sHeight;
    protected static int sPaddingLR;
    private static float sFontSize;

    public CommonBtn5(Context context) {
        this(context, null);
    }

    public CommonBtn5(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        init();
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.newssdk_common_btn_5);
        // A zero value marks a size that has not been computed yet.
        if (sPaddingLR == 0) {
            sPaddingLR = DensityUtil.dip2px(getContext(), 14);
        }
        setPadding(sPaddingLR, 0, sPaddingLR, 0);
        if (sHeight == 0) {
            sHeight = DensityUtil.dip2px(getContext(), 30);
        }
        setHeight(sHeight);
        if (sFontSize == 0) {
            // Applied below as pixels, not scaled by density.
            sFontSize = 15.0F;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sFontSize);
        if (sRoundRadius == 0) {
            sRoundRadius = DensityUtil.dip2px(getContext(), 8);
        }
        setRoundRadius(sRoundRadius);
        setPadding(sPaddingLR, 0, sPaddingLR, 0);
    }
}
