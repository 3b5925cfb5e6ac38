/*
 * A code input for email verification with no captcha. Starting the resend countdown stores the
 * current time in the shared RequestStats secondValue field, then runs the default countdown on
 * the send button.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import unnamed.BasePage;
import unnamed.RequestStats;
import unnamed.SmsCountdown;

public class EmailSmsCodeInputView extends SmsCodeInputView {
    public EmailSmsCodeInputView(BasePage fragment, View contentView) {
        super (fragment, contentView, null);
    }

    @Override
    public void showSmsCountdown120s() {
        long now = System.currentTimeMillis();
        RequestStats stats = RequestStats.getInstance();
        stats.secondValue = now;
        SmsCountdown.startDefaultCountdown(mSendSmsCodeView, mCountDownFormatStr, mSendAgainText);
    }
}
