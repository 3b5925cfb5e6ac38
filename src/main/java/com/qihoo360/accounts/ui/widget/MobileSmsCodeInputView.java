/*
 * A code input for phone verification that hands a captcha input to its parent. Starting the
 * countdown first runs the parent's countdown step, then stores the current time in the shared
 * RequestStats firstValue field and starts the default countdown on the send button.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import unnamed.BasePage;
import unnamed.RequestStats;
import unnamed.SmsCountdown;

public class MobileSmsCodeInputView extends SmsCodeInputView {

    public MobileSmsCodeInputView(BasePage fragment, View contentView, CaptchaInputView captchaInput) {
        super(fragment, contentView, captchaInput);
    }

    @Override
    public void showSmsCountdown120s() {
        super.showSmsCountdown120s();
        long now = System.currentTimeMillis();
        RequestStats stats = RequestStats.getInstance();
        stats.firstValue = now;
        SmsCountdown.startDefaultCountdown(mSendSmsCodeView, mCountDownFormatStr, mSendAgainText);
    }
}
