/*
 * Phone number input with an optional country-code selector and a clear button. showCountryCode
 * decides whether the phone icon or the country-code area is visible, and that visibility also
 * decides what getCountryCode returns. The code text is padded with spaces to four characters. A
 * tap on its area runs the callback set by setCountryCodeClickAction.
 */
package com.qihoo360.accounts.ui.widget;

import unnamed.ResourceIds2;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.InputItem;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.ViewThemer;

public class PhoneInputView extends InputItem {

    private View mDelView;
    private ImageView mPhoneLabel;

    private View mCountCodeLayout;
    private TextView mCountryCode;

    private ClickCallback mCountryCodeClickAction;

    public PhoneInputView(BasePage fragment, View contentView) {
        super(fragment, contentView);
    }

    @Override
    public void initView() {
        super.initView();
        mDelView = mRootView.findViewById(ViewIds.qihoo_accounts_phone_del);
        mPhoneLabel = (ImageView) mRootView.findViewById(ViewIds.qihoo_accounts_phone_label);
        mCountCodeLayout = mRootView.findViewById(ViewIds.country_code_layout);
        mCountryCode = (TextView) mRootView.findViewById(ViewIds.qihoo_accounts_country_code);
        // The callback is read at tap time, so setCountryCodeClickAction may be called before or
        // after initView.
        mCountCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountryCodeClickAction != null) {
                    mCountryCodeClickAction.call();
                }
            }
        });

        EditTextHelper2.bindClearButton(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        // 手机号码的输入方法只显示0-9的数字
        getInputEditText().setKeyListener(new DigitsKeyListener(false, false));
    }

    @Override
    public int getInputEditTextResId() {
        return ViewIds.qihoo_accounts_phone_et;
    }

    @Override
    public int getInputLayoutResId() {
        return ViewIds.qihoo_accounts_phone_input_layout;
    }

    public void setCountryCodeClickAction(ClickCallback countryCodeClickAction) {
        mCountryCodeClickAction = countryCodeClickAction;
    }

    public void showCountryCode(boolean isSupportIntermation) {
        if (isSupportIntermation) {// 为true时显示country code的View，否则不显示
            mPhoneLabel.setVisibility(View.GONE);
            mCountCodeLayout.setVisibility(View.VISIBLE);
            // Each time the selector is shown, the code is reset to the resource default and any
            // earlier choice is replaced.
            setCountryCode("");
        } else {
            mPhoneLabel.setVisibility(View.VISIBLE);
            mCountCodeLayout.setVisibility(View.GONE);
        }
    }

    public String getCountryCode() {
        // When the selector is hidden, "+86" is returned whatever the label holds. When it is
        // shown, trimming strips the padding, so "+1  " becomes "+1".
        return mCountCodeLayout.getVisibility() == View.VISIBLE ? mCountryCode.getText().toString().trim() : "+86";
    }

    public void setCountryCode(String cc) {
        if (TextUtils.isEmpty(cc)) {
            cc = ViewThemer.getResourceString(mViewFragment.getAppViewActivity(),
                    StringIds.qihoo_accounts_default_country_code);
            mCountryCode.setText(appendCountryCodeWithBlank(cc));
        } else {
            mCountryCode.setText(appendCountryCodeWithBlank(cc));
        }
    }

    private String appendCountryCodeWithBlank(String cc) {
        // Adds trailing spaces up to four characters, so "+1" gains two spaces. "+852" and longer
        // codes are left as they are.
        int resultCCLen = 4;
        int ccLen = cc.length();
        StringBuilder sb = new StringBuilder(cc);
        if (ccLen <resultCCLen) {
            for (; ccLen < resultCCLen; ccLen++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
