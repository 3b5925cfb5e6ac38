/*
 * Shared base for login presenters. onCreate keeps the arguments and reads an optional
 * IAccountListener from them. Successful tokens go through dealLoginSuccess to a lazily created
 * LoginResultInterceptor, which reports back through onSuccess, onError and onCancel. The account
 * listener gets the first chance at success and error; otherwise the activity handles success and
 * errors become toasts, with a remaining-tries message for errno 5009. Activity results are
 * forwarded to the interceptor once it exists.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.IAccountListener;

import org.json.JSONObject;

import unnamed.BasePresenter;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.ResourceIds3;
import unnamed.ViewThemer;
import unnamed.TimeoutDialog;
import unnamed.TokenInfo;
import unnamed.ToastManager;

public class BaseLoginPresenter<T> extends BasePresenter<T>
        implements LoginResultInterceptor.LoginResultListener {

    protected TimeoutDialog mLoadingDialog;

    /**
     * When the loading dialog times out it calls closeLoading, which subclasses may override.
     */
    protected TimeoutDialog.TimeoutListener mDialogTimeoutListener =
            new TimeoutDialog.TimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    closeLoading();
                }
            };

    /**
     * True while a login request is in flight; set by showLoading and cleared by closeLoading.
     */
    protected boolean mLoginPending;

    protected Bundle mArgsBundle;

    protected IAccountListener mAccountListener;

    private LoginResultInterceptor mLoginInterceptor;

    private final int PWD_MAX_ERROR_COUNT = 5;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgsBundle = args;
        try {
            // Any exception, such as a null bundle or a value of another type, leaves the listener
            // null, so later calls fall back to default handling.
            mAccountListener =
                    (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
    }

    @Override
    public void showLoading() {
        mLoginPending = true;
        mLoadingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                1, mDialogTimeoutListener);

    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
    }

    @Override
    public void onSuccess(TokenInfo tokenInfo) {
        // A null token only closes the loading dialog; nothing else is notified.
        if (tokenInfo == null) {
            closeLoading();
        } else if (mAccountListener == null
                || !mAccountListener.handleLoginSuccess(mActivity, tokenInfo)) {
            // Loading is closed only on the default path; when the listener handles success,
            // closing it is left to the listener.
            closeLoading();
            if (mActivity != null) {
                mActivity.handleLoginSuccess(tokenInfo);
            }
        }
    }

    protected void dealLoginSuccess(TokenInfo tokenInfo) {
        if (mLoginInterceptor == null) {
            // Created on first success and reused, so activity results after that reach the same
            // interceptor.
            mLoginInterceptor = new LoginResultInterceptor(mActivity, this);
        }
        mLoginInterceptor.dealLoginResult(tokenInfo);
    }

    @Override
    public void onCancel(TokenInfo tokenInfo) {

    }

    @Override
    public void onError(int ctx, int errno, String error, JSONObject errorDetail) {
        handleLoginError(ctx, errno, error, errorDetail);
    }

    protected void handleLoginError(int ctx, int errno, String error,
            JSONObject errorDetail) {
        if (mAccountListener == null
                || !mAccountListener.handleLoginError(ctx, errno, error)) {
            // Only errno 5009 with detail is rewritten; every other error keeps the text passed
            // in.
            if (errno == 5009 && errorDetail != null) {
                int restTimes = -1;
                try {
                    // A missing, empty or non-numeric restTimes stays -1, which skips the rewrite.
                    restTimes = Integer.parseInt(errorDetail.optString("restTimes", "-1"));
                } catch (Exception e) {
                }

                // Counts from 0 to 5 become first string + count + last string, e.g. restTimes "3"
                // gives first + "3" + last; 6 or more keeps the server text.
                if (restTimes <= PWD_MAX_ERROR_COUNT && restTimes >= 0) {
                    error =
                            ViewThemer.getResourceString(mActivity,
                                    ResourceIds3.StringIds.qihoo_accounts_login_pwd_error_first)
                                    + restTimes
                                    + ViewThemer.getResourceString(mActivity,
                                            ResourceIds3.StringIds.qihoo_accounts_login_pwd_error_last);
                }
            }

            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageHelper.getErrorMessage(mActivity, ctx, errno, error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before any login success are not forwarded because no interceptor
        // exists yet.
        if (mLoginInterceptor != null) {
            mLoginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }
}
