/*
 * Presenter for third-party platform login. onResume registers a click listener on the view, and
 * each click either starts an OAuth flow through AccountPlatformStore with a callback from the
 * AuthHandler or passes the event to the handler. A cancelable loading dialog opens when auth
 * starts and again on auth completion; mPendingDialog allows only one instance until it is closed
 * or cancelled. Success, error, cancel and stop callbacks close it, and a successful token is
 * stamped with platform and user id before going through dealLoginSuccess.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import java.util.Map;

import unnamed.AccountPlatformStore;
import unnamed.AuthClickRegistrar;
import unnamed.AuthHandler;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.LoginCallback2;
import unnamed.OAuthCallback;
import unnamed.ResourceIds3;
import unnamed.ViewThemer;
import unnamed.TimeoutDialog;
import unnamed.TokenInfo;
import unnamed.ToastManager;

public abstract class AbsAuthLoginPresenter extends BaseLoginPresenter<AuthClickRegistrar>
        implements DialogInterface.OnCancelListener, LoginCallback2 {

    private AccountPlatformStore mAuthApi;
    private Bundle mBundle;
    /**
     * A private dialog separate from the superclass's mLoadingDialog; showLoading and closeLoading
     * are overridden below to use this one.
     */
    private TimeoutDialog mLoadingDialog;
    /**
     * True from showDialog until closeDialog or a user cancel; while set, showDialog does nothing.
     */
    private boolean mPendingDialog = false;
    /**
     * Set by onStop and reset to false each time showDialog opens a new dialog.
     */
    protected boolean isClosedDialog = false;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        this.mBundle = args;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, replacing any earlier listener, with mBundle from onCreate
        // passed to each handler.
        mView.setAuthClickListener(new AuthClickRegistrar.AuthClickListener() {

            @Override
            public void call(String type, AuthHandler authHandler) {
                if (authHandler.isAuthLogin()) {
                    auth(type, authHandler.createAuthListener(mActivity, mBundle,
                            AbsAuthLoginPresenter.this));
                } else {
                    authHandler.executeEvent(type, AbsAuthLoginPresenter.this, mBundle);
                }
            }
        });
    }

    /**
     * Does nothing when the presenter has no activity; otherwise the dialog is shown before the
     * platform flow starts so it covers the whole auth.
     */
    public void auth(String type, OAuthCallback callback) {
        if (mActivity != null) {
            showDialog();
            mAuthApi = AccountPlatformStore.getInstance(mActivity.getApplicationContext());
            mAuthApi.startAuth(mActivity, type, callback);
        }
    }

    @Override
    public void onAuthComplete(String type, int errno, Map<String, String> oauthResult) {
        // The flag guard in showDialog means a dialog still open from auth start is kept rather
        // than duplicated.
        if (mActivity != null) {
            showDialog();
        }
    }

    @Override
    public void onLoginSuccess(String type, TokenInfo tokenInfo) {
        // 联合授权成功
        if (mActivity != null) {
            tokenInfo.platform = type;
            new LastLoginPlatformSaver(mActivity).saveData(type);
            // Uses the nickname when it is non-empty and falls back to the username, e.g. an empty
            // nickname with username "abc" gives userId "abc".
            tokenInfo.userId =
                    TextUtils.isEmpty(tokenInfo.nickname) ? tokenInfo.username : tokenInfo.nickname;
            dealLoginSuccess(tokenInfo);
        }
    }

    @Override
    public void onLoginError(int ctx, int errno, String error) {
        // 联合授权失败
        if (mActivity != null) {
            closeDialog();
            // The account listener gets the first chance; a toast is shown only when there is no
            // listener or it returns false.
            if (mAccountListener == null
                    || !mAccountListener.handleLoginError(ctx, errno, error)) {
                // 微信授权时，未安装微信
                if (ctx == 10003 && errno == 35003) {
                    // This ctx and errno pair is reported with code 20024 and a local resource
                    // string instead of the server's error text.
                    ToastManager.getInstance().showToast(
                            mActivity,
                            ErrorMessageHelper.getErrorMessage(
                                    mActivity,
                                    ctx,
                                    20024,
                                    ViewThemer.getResourceString(mActivity,
                                            ResourceIds3.StringIds.qihoo_accounts_wx_not_installed)));
                } else {
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageHelper.getErrorMessage(mActivity, ctx, errno, error));
                }
            }
        }
    }

    @Override
    public void onCancel(String type) {
        // 联合授权被取消
        if (mActivity != null) {
            closeDialog();
            // Unlike errors, a cancel always shows the toast, without asking mAccountListener.
            ToastManager.getInstance().showToast(
                    mActivity,
                    ErrorMessageHelper.getErrorMessage(mActivity, 10003,
                            20023,
                            mActivity.getString(ResourceIds3.StringIds.qihoo_accounts_plant_auth_cancel)));
        }
    }

    @Override
    public void onStop(String type) {
        if (mActivity != null) {
            // The flag is set before the dialog is closed.
            isClosedDialog = true;
            closeDialog();
        }
    }

    private void showDialog() {
        // A second call while a dialog is pending is ignored, so onAuthComplete after auth never
        // stacks a new dialog.
        if (!mPendingDialog) {
            isClosedDialog = false;
            mPendingDialog = true;
            // The presenter itself is the cancel listener, so a user cancel reaches
            // onCancel(DialogInterface).
            mLoadingDialog = DoingDialogHelper.getInstance().showCancelableDoingDialog(mActivity,
                    1, this);
        }
    }

    @Override
    public void closeLoading() {
        if (mActivity != null) {
            closeDialog();
        }
    }

    @Override
    public void showLoading() {
        if (mActivity != null) {
            showDialog();
        }
    }

    /**
     * Only clears local state so the next showDialog can open a new dialog; it does not stop the
     * auth flow.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mPendingDialog = false;
        mLoadingDialog = null;
    }

    protected void closeDialog() {
        // The reference is kept after dismissal and is replaced by the next showDialog.
        mPendingDialog = false;
        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog only if it is still showing, before the superclass tears down.
        DialogUtils.dismissDialogIfShowing(mLoadingDialog);
        super.onDestroy();
    }

}
