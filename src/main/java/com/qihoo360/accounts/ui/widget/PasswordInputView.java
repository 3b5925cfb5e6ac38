/*
 * Password field with a show/hide toggle and a clear button, built on the generic input item.
 * mIsShowPsw decides the display: initView, the toggle tap and setIsShowPsw each set or read it
 * and then call onPwdChange, which applies the matching transformation and icon. The field starts
 * hidden.
 */
package com.qihoo360.accounts.ui.widget;

import unnamed.ResourceIds2;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.InputItem;
import unnamed.ResourceIds2.DrawableIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.ViewThemer;

public class PasswordInputView extends InputItem {

    private ImageView mPwdShowView;
    private View mDelView;
    private boolean mIsShowPsw = false;

    public PasswordInputView(BasePage fragment, View contentView) {
        super(fragment, contentView);
    }

    @Override
    public void initView() {
        super.initView();
        mDelView = mRootView.findViewById(ViewIds.qihoo_accounts_password_del);
        mPwdShowView = (ImageView) mRootView.findViewById(ViewIds.qihoo_accounts_password_img);
        // Applies the starting hidden state before any tap, so the text is masked and the hide
        // icon shows from the first frame.
        onPwdChange();

        EditTextHelper2.bindClearButton(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        mPwdShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsShowPsw = !mIsShowPsw;
                onPwdChange();
            }
        });
    }

    @Override
    public int getInputEditTextResId() {
        return ViewIds.qihoo_accounts_password;
    }

    /**
     * Sets the text transformation and the toggle icon together from mIsShowPsw, so the two never
     * disagree. inputSelectionEnd runs last, after the display has changed.
     */
    private void onPwdChange() {
        int id = 0;
        if (mIsShowPsw) {
            mInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            id = ViewThemer.getDrawableResId(mViewFragment.getAppViewActivity(),
                    DrawableIds.qihoo_accounts_password_show);
            mPwdShowView.setImageResource(id);
        } else {
            mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            id = ViewThemer.getDrawableResId(mViewFragment.getAppViewActivity(),
                    DrawableIds.qihoo_accounts_password_hide);
            mPwdShowView.setImageResource(id);
        }
        inputSelectionEnd();
    }

    @Override
    public String getInputValue() {
        // Returns the raw text without trimming, so leading or trailing spaces count as part of
        // the password.
        return mInputEditText.getText().toString();
    }

    public void setIsShowPsw(boolean isShowPsw) {
        mIsShowPsw = isShowPsw;
        onPwdChange();
    }

    @Override
    public int getInputLayoutResId() {
        return ViewIds.qihoo_accounts_layout_password;
    }
}
