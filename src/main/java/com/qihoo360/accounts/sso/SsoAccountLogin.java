/*
 * Offers the user a list of accounts already held in the SSO store and logs in with the one
 * picked, but only for the login and register pages named in ENABLE_SSO_LOGIN. init checks the
 * first page, wraps the caller's account listener and starts a worker thread that asks the SSO API
 * for accounts up to sixteen times, a second apart; when some arrive, the list dialog is built on
 * mHandler's thread. A click refreshes that account's user info and passes the token to a
 * LoginResultInterceptor, which reports back through the listener methods here. A successful login
 * is attached to the SSO store and handed to the activity, and mIsStop, set in onDestroy, halts
 * the worker and any queued posts.
 */
package com.qihoo360.accounts.sso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.LoginResultInterceptor;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

import unnamed.AccountListDialog;
import unnamed.AppConfig2;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.TokenInfo;
import unnamed.TokenRefreshCallback;
import unnamed.ToastManager;
import unnamed.UserInfoRefresher;

/**
 * sso 多账号管理公共类
 */
public class SsoAccountLogin implements LoginResultInterceptor.LoginResultListener, AccountListDialog.OnAccountClickListener {
    
    /**
     * Page names for which init turns on the account list; a first page not in this array, or a
     * missing one, leaves the class inactive.
     */
    private final String[] ENABLE_SSO_LOGIN = {
            "qihoo_account_sms_phone_login_view",
            "qihoo_account_login_view",
            "qihoo_account_phone_pwd_login_view",
            "qihoo_account_email_register",
            "qihoo_account_mobile_register"
        };
    
    /**
     * Counts getAccounts calls over the whole life of the object and is never reset, so reads
     * restarted by onCancel or onError share the same budget.
     */
    private int mGetAccountsTimes = 0;
    private Thread mThread;
    private QihooAccount[] mAccount = null;
    private AccountListDialog mAccountListDialog;
    private QihooSsoAPI mSsoApi;
    private Handler mHandler = new Handler(); // 在主线程中运行
    private ProxyAccountListener mProxyListener;
    
    /**
     * Icon size and field list sent with the user-info refresh; init overwrites both from the
     * bundle and falls back to these same defaults when the bundle value is empty or missing.
     */
    private String mHeadType = "s";
    private String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    private LoginResultInterceptor mLoginResultInterceptor;
    
    /**
     * Set while a login is running; loginAccount returns early when it is true so repeated taps
     * start only one refresh, and closeLoading clears it.
     */
    private boolean mLoginPending = false;
    public Dialog mLoginingDialog;
    private Dialog mShowDialog;
    private UserInfoRefresher mRefreshUser;
    
    private AppViewActivity mActivity;
    
    public SsoAccountLogin(AppViewActivity activity) {
        mActivity = activity;
        mSsoApi = QihooSsoAPI.getInstance(activity);
    }
    
    public void init(Bundle bundle) {
        boolean isShowSsoPage = false;
        // With no first page in the bundle, firstPage is null, no entry matches and nothing below
        // runs.
        String firstPage = bundle.getString("qihoo_account_first_page");
        for (String p : ENABLE_SSO_LOGIN) {
            if (p.equals(firstPage)) {
                isShowSsoPage = true;
                break;
            }
        }        
        if (isShowSsoPage) {
            mHeadType = bundle.getString("user_head_icon_size");
            if (TextUtils.isEmpty(mHeadType)) {
                mHeadType = "s";
            }
            mUserInfoFields = bundle.getString("user_info_fields");
            if (TextUtils.isEmpty(mUserInfoFields)) {
                mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }
    
            // 读取Sso账号中的多账号
            readSsoAccountInThread();
    
            // WRAP listener
            Serializable callback = bundle.getSerializable("qihoo_account_callback_listener");
            // The caller's listener is wrapped and the wrapper stored under the same key, so
            // whatever reads the bundle later reports through mProxyListener, which onSuccess and
            // onError consult first.
            final IAccountListener listener = (callback != null) ? ((IAccountListener)callback) : null;
            mProxyListener = new ProxyAccountListener(mSsoApi, listener);
            bundle.putSerializable("qihoo_account_callback_listener", mProxyListener);
        }
    }
    
    private void readSsoAccountInThread() {
        // Cleared here so a read restarted after onCancel or onError is not blocked by an earlier
        // stop.
        mIsStop = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mIsStop) {
                    getSsoAccounts();
                }
            }
        });
        mThread.start();
    }
    
    private void getSsoAccounts() {
        // Counts 0 through 15 proceed and 16 stops, so at most 16 reads happen, each empty one
        // followed by a one-second wait.
        if (mGetAccountsTimes > 15) {
            return;
        }
        ++ mGetAccountsTimes;
        mAccount = mSsoApi.getAccounts();
        if (mAccount == null || mAccount.length <= 0) { // 失败
            try {
                // An interrupt from onDestroy ends the sleep early; the exception is swallowed and
                // the mIsStop check below then skips the retry.
                Thread.sleep(1000); // 1s
            } catch (InterruptedException e) {
            }
            if (!mIsStop) {
                getSsoAccounts();
            }
        } else {
            // The dialog is built on mHandler's thread, not this worker; mIsStop is checked again
            // because destruction may happen between posting and running.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsStop) {
                        showSsoAccounts();
                    }
                }
            });
        }
    }
    
    /**
     * Passed unchanged to setSsoTag in loginAccount.
     */
    private final String SYNC_SSO_TAG = "2";
    private void showSsoAccounts() {
        // A new dialog is created on every successful read, so a read restarted by onCancel or
        // onError builds a fresh list.
        mAccountListDialog = new AccountListDialog(mActivity);
        mShowDialog= mAccountListDialog.createDialog(mActivity);
        
        mAccountListDialog.setAccounts(Arrays.asList(mAccount));
        mAccountListDialog.setOnAccountClickListener(this);
    }

    private void loginAccount(final QihooAccount account) {
        if (mLoginPending) {
            return;
        }
        mLoginPending = true;
        mLoginingDialog = DoingDialogHelper.getInstance().showDoingDialog((Activity) mActivity, 1, null);
        mRefreshUser = new UserInfoRefresher(mActivity, AppConfig2.getInstance(), new TokenRefreshCallback() {
            @Override
            public void onRefreshSuccess(TokenInfo info) {
                // A null token leaves nothing to log in with, so only the loading state is cleared
                // and the list stays open.
                if (info == null) {
                    closeLoading();
                } else {
                    DialogUtils.dismissDialog(mActivity, mShowDialog);
                    if (mLoginResultInterceptor == null) {
                        // Created once and reused; it gets this object as its listener, so its
                        // results come back through showLoading, closeLoading, onSuccess,
                        // onCancel, onError and toWebView.
                        mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SsoAccountLogin.this);
                    }
                    mLoginResultInterceptor.dealLoginResult(info);
                }
            }
            @Override
            public void onRefreshError(int type, int code, String message) {
                closeLoading();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, type, code, message));
            }
            @Override
            public void onInvalidQT(String nextView) {
            }
            // The rejected account is removed from the list so it cannot be picked again, and the
            // pending flag is cleared so another account can be tried.
            @Override
            public void onInvalidQT(int type, int code, String message) {
                mLoginPending = false;
                closeLoading();
                ToastManager.getInstance().showToast(mActivity, message);
                mAccountListDialog.removeAccount(account);
            }
        });
        mRefreshUser.setSsoTag(SYNC_SSO_TAG);
        mRefreshUser.setScene("sso_login");
        // Uses the picked account's name with its stored qCookie and tCookie; the head type and
        // field list chosen in init shape the returned user info.
        mRefreshUser.refresh(account.accountName, account.qCookie, account.tCookie, mHeadType, mUserInfoFields);
    }
    
    @Override
    public void showLoading() {
        mLoginPending = true;
        mLoginingDialog = DoingDialogHelper.getInstance().showDoingDialog((Activity) mActivity, 1, null);
    }
    
    @Override
    public void closeLoading() {
        mLoginPending = false;
        DialogUtils.dismissDialog(mActivity, mLoginingDialog);
    }
    
    @Override
    public void onSuccess(TokenInfo info) {
        closeLoading();
        // The proxy is asked first; only when there is none, or it returns false, is the account
        // attached to the SSO store and the login handed to the activity.
        if (mProxyListener == null || !mProxyListener.handleLoginSuccess(mActivity, info)) {
            if (mSsoApi != null) {
                mSsoApi.attachAccount(info.toQihooAccount());
            }
            mActivity.handleLoginSuccess(info);
        }
    }
    
    @Override
    public void onCancel(TokenInfo info) {
        // A cancelled login restarts the account read so the list can be offered again, still
        // within the shared 16-read budget.
        readSsoAccountInThread();
    }
    
    @Override
    public void onError(int type, int code, String message, JSONObject extra) {
        // Same fallback rule as onSuccess: the list is reloaded and a toast shown only when the
        // proxy does not handle the error.
        if (mProxyListener == null || !mProxyListener.handleLoginError(type, code, message)) {
            readSsoAccountInThread();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, type, code, message));
        }
    }

    @Override
    public void toWebView(Bundle bundle, int requestCode) {
        mActivity.showViewWithResult("qihoo_account_web_view", bundle, requestCode);
    }
    
    @Override
    public void onClick(QihooAccount account) {
        loginAccount(account);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // There is an interceptor to forward to only after some account login has reached
        // dealLoginResult.
        if (mLoginResultInterceptor != null) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Volatile because onDestroy writes it on the main thread while the worker thread reads it.
     */
    private volatile boolean mIsStop = false;
    protected void onDestroy() {
        // The flag is set first so a retry after the interrupted sleep, and any dialog post still
        // queued, see it and do nothing.
        mIsStop = true;
        try {
            if (mThread != null) {
                mThread.interrupt();
            }
        } catch (Exception e) {
        }
        try {
            if (mSsoApi != null) {
                mSsoApi.release();
            }
        } catch (Exception e) {
        }
        // Clears the pending flag and loading dialog, then the account list dialog, in case either
        // was still open.
        closeLoading();
        DialogUtils.dismissDialogIfShowing(mShowDialog);
    }
}
