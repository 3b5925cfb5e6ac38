/*
 * Runs an authorized login and ends the activity with RESULT_CANCELED on each cancel and error
 * path it overrides. onCreate needs a non-empty "qihoo_accounts_auth_login_type" argument. Each
 * cancel callback runs the base handling and then exits. onLoginError closes the dialog, lets
 * mAccountListener intercept the error, and otherwise shows a toast and exits.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.ErrorMessageHelper;
import unnamed.OnceRunner;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;
import unnamed.TokenInfo;
import unnamed.ToastManager;

public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {
    private OnceRunner mFirstRun = new OnceRunner();
    private Bundle mBundle;
    private String mLoginType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mBundle = bundle;

        // When the type is missing, exit is requested but onCreate goes on, and mLoginType stays
        // null.
        String type = bundle.getString("qihoo_accounts_auth_login_type", "");
        if (TextUtils.isEmpty(type)) {
            mActivity.existForBack(Activity.RESULT_CANCELED, null);
        } else {
            mLoginType = type;
        }
    }

    @Override
    public void onCancel(String tag) {
        super.onCancel(tag);
        if (mActivity != null) {
            mActivity.existForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The activity exits only when isClosedDialog is false.
        if (!isClosedDialog) {
            if (mActivity != null) {
                mActivity.existForBack(Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onCancel(TokenInfo loginInfo) {
        super.onCancel(loginInfo);
        if (mActivity != null) {
            mActivity.existForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onLoginError(int resId, int errno, String err) {
        if (mActivity != null) {
            closeDialog();
            // When mAccountListener handles the error, this method does nothing more and the
            // activity stays open.
            if (mAccountListener != null && mAccountListener.handleLoginError(resId, errno, err)) {
                // 被拦截了，这里就不处理了
            } else {
                // For resId 10003 with errno 35003, the toast is built from errno 20024 and the
                // qihoo_accounts_wx_not_installed string instead of the server text; both branches
                // then exit with RESULT_CANCELED.
                if (resId == 10003
                        && errno == 35003) {
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageHelper.getErrorMessage(mActivity, resId, 20024,
                                    ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_wx_not_installed)));
                    mActivity.existForBack(Activity.RESULT_CANCELED, null);
                } else {
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageHelper.getErrorMessage(mActivity, resId, errno, err));
                    mActivity.existForBack(Activity.RESULT_CANCELED, null);
                }
            }
        }
    }

}
