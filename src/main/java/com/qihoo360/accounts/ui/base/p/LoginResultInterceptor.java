/*
 * Screens a finished login for passwords the token flags as leaked or weak. Clean results go
 * straight to the listener. Flagged ones get an error dialog offering a password change in a web
 * view, started through the listener with request code 1. onActivityResult then either refreshes
 * user info with the returned q and t or reports a cancel. dealLoginResult must run first, because
 * it stores the TokenInfo that onClick and onActivityResult read.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.DialogUtils;
import unnamed.ErrorDialogHelper;
import unnamed.ResourceIds;
import unnamed.ResourceIds3;
import unnamed.ResourceIds2;
import unnamed.TokenInfo;
import unnamed.TokenRefreshCallback;
import unnamed.UserInfoRefresher;
import unnamed.ViewThemer;

/**
 * 登录结果拦截器 验证单独绑定邮箱或者弱密码需要改密的情况
 */
public class LoginResultInterceptor implements ErrorDialogHelper.ErrorClickListener {
    /**
     * Passed to both the dialog and toWebView and matched again in onActivityResult.
     */
    private final int REQUEST_CHANGE_PWD = 1;

    private final Activity mContext;

    private final LoginResultListener mListener;

    public LoginResultInterceptor(Activity activity, LoginResultListener l) {
        mContext = activity;
        mListener = l;
    }

    /**
     * Set by dealLoginResult; onClick and onActivityResult dereference it and need that earlier
     * call.
     */
    private TokenInfo mInfo;

    public void dealLoginResult(TokenInfo info) {
        mInfo = info;
        // Closes the caller's loading state before the dialog appears; onSuccess then waits for
        // the user's choice.
        if (isNeedChangePwdDialog(info)) {
            mListener.closeLoading();
            showChangePwdDilaog(info);
            return;
        }
        mListener.onSuccess(info);
    }

    private boolean isNeedChangePwdDialog(TokenInfo info) {
        return isLeakPwd(info) || isWeakPwd(info);
    }

    private boolean isLeakPwd(TokenInfo info) {
        // Counts as leaked only when isNew and mobileBound are both true.
        return info.isNew && info.mobileBound;
    }

    /**
     * 弱密码
     */
    private boolean isWeakPwd(TokenInfo info) {
        // Counts as weak only when isFirst and bindFlag are both true.
        return info.isFirst && info.bindFlag;
    }

    private Dialog mLoginErrorDialog = null;

    private final void showChangePwdDilaog(TokenInfo info) {
        int errcode;
        // Leak wins when both checks match. For example, isNew, mobileBound and no emailBound
        // choose 201015, while a weak-only result gets 201017.
        if (isLeakPwd(info)) {
            if (info.emailBound) {
                errcode = 201016;
            } else {
                errcode = 201015;
            }
        } else {
            errcode = 201017;
        }
        mLoginErrorDialog = ErrorDialogHelper.getInstance().createErrorDialog(mContext, LoginResultInterceptor.this,
                REQUEST_CHANGE_PWD, 10002, errcode, "");
    }

    private String getString(int resId) {
        return ViewThemer.getResourceString(mContext, resId);
    }

    public final void closeErrorDialog() {
        DialogUtils.dismissDialog(mContext, mLoginErrorDialog);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case REQUEST_CHANGE_PWD:
                closeErrorDialog();
                // Only result code 1 with a non-null intent counts as a change; anything else is
                // reported as a cancel.
                final boolean isChangeSuccess = resultCode == 1 && intent != null;
                if (isChangeSuccess) {
                    String q = intent.getStringExtra("Q");
                    String t = intent.getStringExtra("T");
                    // Keeps the original login's userId but uses the fresh q and t returned by the
                    // web view.
                    refreshUserInfo(mInfo.userId, q, t);
                } else {
                    if (mListener != null) {
                        mListener.onCancel(mInfo);
                    }
                }
                break;
        }
    }

    private void refreshUserInfo(String userId, String q, String t) {
        // On success, loading is left to the listener; the two error callbacks close it before
        // onError.
        mListener.showLoading();
        UserInfoRefresher refresher = new UserInfoRefresher(mContext, AppConfig2.getInstance(), new TokenRefreshCallback() {

            @Override
            public void onRefreshSuccess(TokenInfo info) {
                mListener.onSuccess(info);
            }

            @Override
            public void onInvalidQT(String errors) {
                // empty
            }

            @Override
            public void onInvalidQT(int errCode, int subCode, String errMsg) {
                mListener.closeLoading();
                mListener.onError(errCode, subCode, errMsg, null);
            }

            @Override
            public void onRefreshError(int errCode, int subCode, String errMsg) {
                mListener.closeLoading();
                mListener.onError(errCode, subCode, errMsg, null);
            }
        });
        refresher.refresh(userId, q, t);
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        closeErrorDialog();
        // The OK button opens the change-password page with the current login's tokens and qid.
        if (which == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok) {
            Bundle args = new Bundle();
            args.putString("title", getString(ResourceIds2.StringIds.qihoo_accounts_webview_chpwd));
            args.putString("url", "https://accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            args.putString("Q", mInfo.qToken);
            args.putString("T", mInfo.tToken);
            args.putString("qid", mInfo.qid);
            mListener.toWebView(args, REQUEST_CHANGE_PWD);
        } else {
            // A leak on an account with a bound email clears the saved last-login platform and
            // cancels. Any other dismissal continues the login with the original info.
            if (isLeakPwd(mInfo) && mInfo.emailBound) {
                LastLoginPlatformSaver platformSaver = new LastLoginPlatformSaver(mContext);
                platformSaver.clearData();
                mListener.onCancel(mInfo);
            } else {
                mListener.showLoading();
                mListener.onSuccess(mInfo);
            }
        }
    }

    public interface LoginResultListener {
        void showLoading();
        void closeLoading();
        void onSuccess(TokenInfo info);
        void onError(int errNo, int subNo, String msg, JSONObject data);
        void onCancel(TokenInfo info);
        void toWebView(Bundle arg, int requestCode);
    }
}
