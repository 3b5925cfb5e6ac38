/*
 * SMS verification-code input row: an InputItem with a clear button and a send button whose click
 * is delegated to a ClickCallback set by the page. initView must run before the setters. It finds
 * the send button and fills the default countdown format and resend text from string resources,
 * which the setters then override, but only with non-empty values. showSmsCountDown hands the send
 * button and both strings to SmsCountdown. An optional CaptchaInputView, given at construction,
 * can be hidden.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.InputItem;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.SmsCountdown;
import unnamed.ViewThemer;

/**
 * Input for an SMS verification code, with a send button and countdown text
 */
public class SmsCodeInputView extends InputItem implements View.OnClickListener{
    protected View mDelView;
    protected TextView mSendSmsCodeView;
    protected ClickCallback mSendSmsCodeAction;
    protected Context mContext;
    /**
     * 发送短信验证码
     * */
    protected String mCountDownFormatStr;
    protected String mSendAgainText;
    private CaptchaInputView mCaptchaView;

    public SmsCodeInputView(BasePage publicPage, View itemView, CaptchaInputView mCaptchaView) {
        super(publicPage, itemView);
        this.mCaptchaView = mCaptchaView;
    }

    @Override
    public void initView() {
        super.initView();
        // qihoo_accounts_sms_del
        mDelView = mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_del);
        EditTextHelper2.bindClearButton(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        // qihoo_accounts_send_sms_code
        mSendSmsCodeView = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code);
        mSendSmsCodeView.setOnClickListener(this);

        /**
         * 发送短信验证码
         * */
        mContext = mViewFragment.getAppViewActivity();
        mCountDownFormatStr = getDefaultCountDownFormatStr();
        mSendAgainText = ViewThemer.getResourceString(mViewFragment.getAppViewActivity(), ResourceIds2.StringIds.qihoo_accounts_sms_code_send);

    }

    /**
     * Wraps one %s placeholder between a leading and a trailing resource string.
     */
    private String getDefaultCountDownFormatStr() {
        return ViewThemer.getResourceString(mViewFragment.getAppViewActivity(), ResourceIds2.StringIds.qihoo_accounts_register_down_sms_captcha_send_time_first)
                + "%s"
                + ViewThemer.getResourceString(mViewFragment.getAppViewActivity(), ResourceIds2.StringIds.qihoo_accounts_register_down_sms_captcha_send_time_last);
    }

    public void setSendSmsCodeAction(ClickCallback sendSmsCodeAction) {
        mSendSmsCodeAction = sendSmsCodeAction;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setSendSmsCodeAction has supplied a callback.
        if (mSendSmsCodeAction != null) {
            mSendSmsCodeAction.call();
        }
    }

    public void setSendNormalText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSendSmsCodeView.setText(text);
        }
    }

    public void setSendCountDownTextFormat(String format) {
        // A format without %s is ignored, so the stored format always keeps a placeholder. For
        // example, "Resend in %ss" is accepted, but "Wait" is not.
        if (!TextUtils.isEmpty(format) && format.contains("%s")) {
            mCountDownFormatStr = format;
        }
    }

    public void setSendAgainText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSendAgainText = text;
        }
    }

    public void showSmsCountDown(long timeCountDown) {
        // Passes the current format and resend text at call time, so setters called afterwards do
        // not affect a countdown already started.
        SmsCountdown.startCountdownWhenResume(mSendSmsCodeView, timeCountDown, mCountDownFormatStr, mSendAgainText);
    }

    /**
     * Only hides the captcha row; being protected, subclasses can override it.
     */
    protected void showSmsCountdown120s() {
         hideCaptchaView();
    }

    @Override
    public int getInputEditTextResId() {
        return ResourceIds2.ViewIds.qihoo_accounts_sms_code;
    }

    @Override
    public int getInputLayoutResId() {
        return ResourceIds2.ViewIds.qihoo_accounts_sms_code_input_layout;
    }

    public void setInputEditTextSelection(int length) {
        getInputEditText().setSelection(length);
    }

    public void setInputEditTextHint(String hint) {
        getInputEditText().setHint(hint);
    }

    private void hideCaptchaView() {
        // mCaptchaView is null when the row was built without one. GONE also releases the captcha
        // row's layout space.
        if (mCaptchaView != null && mCaptchaView.isVisible()) {
            mCaptchaView.setVisibility(View.GONE);
        }
    }

}
