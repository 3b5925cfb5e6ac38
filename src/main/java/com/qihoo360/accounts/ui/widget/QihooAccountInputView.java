/*
 * Account input row built on InputItem. It supplies the ids of its edit text and layout. After the
 * base setup in initView, it looks up the delete view and binds it as the clear button for the
 * edit text. The label image can be swapped at any time through setLabelImage.
 */
package com.qihoo360.accounts.ui.widget;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.InputItem;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;

public class QihooAccountInputView extends InputItem {
    private View mDelView;

    public QihooAccountInputView(BasePage publicPage, View itemView) {
        super(publicPage, itemView);
    }

    @Override
    public void initView() {
        super.initView();
        mDelView = mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_auto_complete_delete);
        EditTextHelper2.bindClearButton(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
    }

    @Override
    public int getInputEditTextResId() {
        return ResourceIds2.ViewIds.qihoo_accounts_auto_complete_input;
    }

    @Override
    public int getInputLayoutResId() {
        return ResourceIds2.ViewIds.qihoo_accounts_input_view_layout;
    }

    /**
     * Sets the background, not the image source, of the label view. The cast throws
     * ClassCastException if that id resolves to a view that is not an ImageView.
     */
    public void setLabelImage(@DrawableRes int resId) {
        ((ImageView) mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_zhang_hao_label)).setBackgroundResource(resId);
    }
}
