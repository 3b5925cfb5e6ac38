/*
 * Lays out a list of templates as a grid: a vertical LinearLayout holding horizontal rows of
 * mColumNum item views each, with at most five rows. The constructor stores the data and builds
 * the grid at once. setData and setColumNum only store new values, so a later notifyDataChange is
 * needed to rebuild. Each item view comes from ContainerFactory, and items are given equal widths
 * from the screen width minus the gaps between columns.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.List;

public class MultiListContainer extends LinearLayout {

    private List<TemplateBase> mDatas = null;
    private int mColumNum;
    private int mScreenWidth;
    private int mCenterDividerWidth;
    /**
     * Caps the grid at five rows, so at most five times mColumNum templates are shown and later
     * ones are ignored.
     */
    private static final int mMaxLine = 5;

    public MultiListContainer(Context context, List<TemplateBase> templates, int columnNum,
                              int centerDividerWidth) {
        super(context);

        mDatas = templates;
        mColumNum = columnNum;

        setOrientation(LinearLayout.VERTICAL);
        mScreenWidth = DensityUtil.getScreenWidth(getContext());
        mCenterDividerWidth = centerDividerWidth;

        buildContainer();
    }

    public void setData(List<TemplateBase> datas) {
        mDatas = datas;
    }

    public void setColumNum(int columNum) {
        this.mColumNum = columNum;
    }

    public void notifyDataChange() {
        this.buildContainer();
    }

    /**
     * A null list returns early and leaves existing children in place. Otherwise all rows are
     * removed and rebuilt. mColumNum must be positive: with a non-empty list, zero makes the
     * modulo below throw ArithmeticException.
     */
    private void buildContainer() {
        if (mDatas == null) {
            return;
        }

        this.removeAllViews();

        ContainerFactory.correctCheck(mDatas);

        LinearLayout container = null;

        for (int i = 0, lineNum = 0; i < mDatas.size(); i++) {
            // A new row starts whenever the index is a multiple of the column count. With 2
            // columns, items 0 and 1 share row 1 and item 2 opens row 2. With 5 rows already
            // built, item 10 breaks the loop.
            if (i % mColumNum == 0) {
                if (lineNum >= mMaxLine) {
                    break;
                }

                lineNum++;
                container = new LinearLayout(getContext());
                container.setOrientation(LinearLayout.HORIZONTAL);
                MultiListContainer.this.addView(container);
            }

            ContainerBase lsunitView = ContainerFactory.build(getContext(), mDatas.get(i));
            // A template with no view leaves its slot empty. The divider after it is skipped as
            // well, yet the row boundaries stay tied to the item index.
            if (lsunitView == null) {
                continue;
            }

            // LayoutParams resolves to LinearLayout.LayoutParams through the superclass, so any
            // existing params of another type would fail this cast.
            LayoutParams params = (LayoutParams) lsunitView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            }

            // Example: screen width 1080, divider 12, 3 columns gives (1080 - 24) / 3 = 352.
            // Integer division drops any remainder pixels.
            params.width = (mScreenWidth - mCenterDividerWidth * (mColumNum - 1)) / mColumNum;
            container.addView(lsunitView, params);

            //添加中间竖条
            if (i % mColumNum != mColumNum - 1) {
                // A spacer follows every item except the last in a row. With 3 columns that means
                // after positions 0 and 1, which gives the 2 gaps counted in the width formula.
                View centerDivider = new View(getContext());
                LayoutParams params1 = new LayoutParams(mCenterDividerWidth, 10);
                container.addView(centerDivider, params1);
            }
        }
    }
}
