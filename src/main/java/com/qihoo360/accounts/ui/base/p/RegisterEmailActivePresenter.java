package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.ActiveEmailCallback;
import unnamed.ActiveEmailSender;
import unnamed.ActiveEmailView;
import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.ClickCallback;
import unnamed.ErrorMessageHelper;
import unnamed.ResourceIds3;
import unnamed.SessionStore;
import unnamed.ToastManager;
import unnamed.ViewThemer;

/**
 * The "activate your email" page after an email registration or a sign-in with an inactive email:
 * shows the address the previous step left in SessionStore; the button sends the activation mail
 * again and opens the user's mail site (when the server named one).
 */
public class RegisterEmailActivePresenter extends BasePresenter<ActiveEmailView> {

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        final String email = SessionStore.getSlotTwo(mActivity);
        mView.setEmail(email);
        mView.setActiveAction(new ClickCallback() {
            @Override
            public void call() {
                new ActiveEmailSender(mActivity, AppConfig2.getInstance(), mSendListener).sendActiveEmail(email, "");
            }
        });
    }

    private final ActiveEmailCallback mSendListener = new ActiveEmailCallback() {
        @Override
        public void onSendActiveEmail() {
            if (mActivity == null) {
                return;
            }
            ToastManager.getInstance().showToast(mActivity,
                    ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_register_email_active_tips));
            String mailHost = SessionStore.getSlotOne(mActivity);
            if (!TextUtils.isEmpty(mailHost)) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mailHost)));
            }
        }

        @Override
        public void onSendActiveEmailError(int errorType, int errno, String errmsg) {
            if (mActivity != null) {
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, errorType, errno, errmsg));
            }
        }
    };
}
