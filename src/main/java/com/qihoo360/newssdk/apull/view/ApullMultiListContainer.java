/*
 * Lays out a list of templates as a vertical stack of horizontal rows, each row holding up to
 * mColumNum item views built by ContainerFactory, with a blank spacer view between neighbours in a
 * row. The constructor builds the rows at once. setData and setColumNum only store the new values,
 * so notifyDataChange must follow for them to show. Each rebuild removes all child views first,
 * and at most five rows are drawn, so later items are dropped.
 */
package com.qihoo360.newssdk.apull.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.util.List;

public class ApullMultiListContainer extends LinearLayout {
    private List<TemplateBase> mDatas;
    private int mColumNum;
    private int mScreenWidth;
    private int mCenterDividerWidth;
    /**
     * Row cap: with three columns, items 0 to 14 fill five rows, and item 15 would open a sixth,
     * so the build stops there.
     */
    private static final int mMaxLine = 5;

    public ApullMultiListContainer(Context context, List<TemplateBase> datas, int columNum, int centerDividerWidth) {
        super(context);
        mDatas = datas;
        mColumNum = columNum;
        setOrientation(VERTICAL);
        // Screen width is read once here, and every later rebuild sizes cells from this stored
        // value.
        mScreenWidth = DensityUtil.getScreenWidth(getContext());
        mCenterDividerWidth = centerDividerWidth;
        buildContainer();
    }

    public void setData(List<TemplateBase> datas) {
        mDatas = datas;
    }

    public List<TemplateBase> getData() {
        return mDatas;
    }

    public void setColumNum(int columNum) {
        mColumNum = columNum;
    }

    public void notifyDataChange() {
        buildContainer();
    }

    private void buildContainer() {
        if (mDatas == null) {
            return;
        }
        removeAllViews();

        ContainerFactory.correctCheck(mDatas);

        int lin = 0;
        LinearLayout line = null;
        for (int i = 0; i < mDatas.size(); ++i) {
            // A new row starts at each index that is a multiple of the column count. The cap is
            // checked before the row is added, so the loop ends rather than skipping items.
            if ((i % mColumNum) == 0) {
                if (lin >= mMaxLine) {
                    return;
                }
                lin++;
                line = new LinearLayout(getContext());
                line.setOrientation(HORIZONTAL);
                addView(line);
            }
            TemplateBase data = mDatas.get(i);
            ContainerBase c = ContainerFactory.build(getContext(), data);
            if (c != null) {
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Screen width minus the spacers, split evenly: with 1080 px, 3 columns and a 12
                // px divider, (1080 - 24) / 3 = 352 px per cell, and integer division drops any
                // remainder.
                lp.width = (mScreenWidth - mCenterDividerWidth * (mColumNum - 1)) / mColumNum;
                line.addView(c, lp);
                // A spacer follows every cell except the last column. When the factory returns
                // null for an item, neither a cell nor a spacer is added, so that row comes out
                // shorter.
                if ((i % mColumNum) != mColumNum - 1) {
                    View vv = new View(getContext());
                    line.addView(vv, new LayoutParams(mCenterDividerWidth, 10));
                }
            }
        }
    }
}
