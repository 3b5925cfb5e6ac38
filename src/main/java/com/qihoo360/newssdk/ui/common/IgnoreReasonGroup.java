package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons of the dislike popups, two to a row; a tap toggles a reason and the listener hears
 * how many are picked. getClickedItems gives the report values of the picked reasons.
 */
public class IgnoreReasonGroup extends AverageDivideViewGroup {

    public interface ItemClickNumChangeListener {
        void itemClickNumChange(int clickNum);
    }

    private String[] mReportItems;
    private final List<Integer> mClicked = new ArrayList<Integer>();
    private ItemClickNumChangeListener mListener;
    private int mTheme;

    public IgnoreReasonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        mChildHorizontalCount = 2;
        mChildHeightDp = 32;
        mPaddingHorizontal = 10;
        mPaddingVertical = 10;
    }

    public void initTheme(int theme) {
        mTheme = theme;
    }

    public void setItemClickNumChange(ItemClickNumChangeListener listener) {
        mListener = listener;
    }

    public void setItems(String[] items, String[] reportItems) {
        removeAllViews();
        mClicked.clear();
        mReportItems = reportItems;
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            final TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setSingleLine();
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            item.setText(items[i]);
            showClicked(item, false);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean clicked = !mClicked.remove(Integer.valueOf(index));
                    if (clicked) {
                        mClicked.add(index);
                    }
                    showClicked(item, clicked);
                    if (mListener != null) {
                        mListener.itemClickNumChange(mClicked.size());
                    }
                }
            });
            addView(item);
        }
        requestLayout();
    }

    private void showClicked(TextView item, boolean clicked) {
        int color = ThemeColorUtil.getThemeTitleColor(getContext(), mTheme) | 0xFF000000;
        int stroke = clicked ? Color.parseColor("#29a600") : Color.parseColor("#e5e5e5");
        item.setTextColor(clicked ? stroke : color);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtil.dip2px(getContext(), 4));
        bg.setStroke(1, stroke);
        item.setBackgroundDrawable(bg);
    }

    public List<String> getClickedItems() {
        List<String> result = new ArrayList<String>();
        for (Integer index : mClicked) {
            if (mReportItems != null && index < mReportItems.length) {
                result.add(mReportItems[index]);
            } else {
                result.add(String.valueOf(((TextView) getChildAt(index)).getText()));
            }
        }
        return result;
    }
}
