package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * A keyword of the interest card (ContainerNews12). ITEMNORMAL is a keyword not picked, drawn in
 * the card's normal color; UNITEMNORMAL is a picked one, drawn in green.
 */
public class CardInterestItem extends TextView {

    public enum ItemState {
        ITEMNORMAL,
        UNITEMNORMAL
    }

    private static final int PICKED_COLOR = 0xFF29A600;

    private ItemState mState = ItemState.ITEMNORMAL;
    private int mNormalColor = Color.parseColor("#878787");

    public CardInterestItem(Context context) {
        this(context, null);
    }

    public CardInterestItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = DensityUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        showState();
    }

    public ItemState getState() {
        return mState;
    }

    public void setItemState(ItemState state) {
        mState = state;
        showState();
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        showState();
    }

    private void showState() {
        int color = mState == ItemState.UNITEMNORMAL ? PICKED_COLOR : mNormalColor;
        setTextColor(color);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtil.dip2px(getContext(), 14));
        bg.setStroke(DensityUtil.dip2px(getContext(), 1), color);
        setBackgroundDrawable(bg);
    }
}
