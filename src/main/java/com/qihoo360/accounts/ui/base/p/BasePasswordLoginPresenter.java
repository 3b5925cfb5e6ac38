/*
 * Password login presenter. onResume binds the login button to doCommandLogin, which checks
 * account, password and captcha, shows a timeout loading dialog and calls
 * LoginHandler.loginByPassword with head size, security type and field list read in onCreate.
 * mLoginListener handles each outcome: success resets the wrong-password count and goes through
 * dealLoginSuccess; errors close loading, refresh an active captcha and, from the second wrong
 * password, offer SMS login or password recovery. A non-null mCaptcha means a captcha is required;
 * it is fetched through doCommandCaptcha and shown by the view as a bitmap.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.AccountValidator;
import unnamed.AppConfig2;
import unnamed.AppInstallHelper;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.ClickCallback;
import unnamed.CodeValidator;
import unnamed.DialogClickListener;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.InfoDialogHelper;
import unnamed.AccountActivityHelper;
import unnamed.LoginCallback;
import unnamed.LoginHandler;
import unnamed.LoginView;
import unnamed.PasswordValidator;
import unnamed.ResourceIds3;
import unnamed.ViewThemer;
import unnamed.SessionStore;
import unnamed.TokenInfo;
import unnamed.ToastManager;

public abstract class BasePasswordLoginPresenter<T extends LoginView> extends BaseLoginPresenter<T> {

    /** The mCaptcha image info. **/
    private CaptchaInfo mCaptcha;

    /**
     * True from fetch start until either captcha callback runs; blocks overlapping fetches.
     */
    private boolean mCaptchaPending;

    /**
     * Holds the current error dialog so its own click handler and onDestroy can dismiss it.
     */
    private Dialog mLoginErrorDialog = null;

    /**
     * This default and the next two are replaced in onCreate by argument values when those are
     * non-empty.
     */
    protected String mHeadType = "s";

    protected String mSecType = "bool";

    protected String mUserInfoFields =
            "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Counts errno 5009 results since the last successful login; it is reset only on success.
     */
    private int mPasswordErrorCount = 0;

    // 获取最新验证码
    private ClickCallback mCaptchaCallback = new ClickCallback() {
        @Override
        public void call() {
            doCommandCaptcha();
        }
    };

    /**
     * Each callback clears the pending flag first, so the handler it calls may start another
     * fetch.
     */
    private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaInfo result) {
            mCaptchaPending = false;
            handleCaptchaSuccess(result);
        }

        @Override
        public void onCaptchaError(int ctx) {
            mCaptchaPending = false;
            handleCaptchaError(ctx);
        }
    };

    private ClickCallback mLoginCallback = new ClickCallback() {
        @Override
        public void call() {
            doCommandLogin();
        }
    };

    private final LoginCallback mLoginListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(TokenInfo result) {
            // userId is set to the account text currently in the view, not to a value from the
            // server.
            result.userId = mView.getAccount();

            mPasswordErrorCount = 0;

            dealLoginSuccess(result);
        }

        @Override
        public void onLoginError(int ctx, int errno, String error, JSONObject errorDetail) {
            closeLoading();

            // When a captcha is in use, a new one is fetched after any non-network error.
            if (mCaptcha != null && !ErrorMessageHelper.isNetworkError(errno)) {
                doCommandCaptcha();
            }

            if (errno == 5009) {
                // The count only grows here, so the dialog shows on the second, third and later
                // wrong passwords until a success.
                ++mPasswordErrorCount;
                onPasswordErrorCountMoreTwice();
            }

            // The shared handler runs after the captcha and counter steps, so the listener or
            // toast sees the original error values.
            handleLoginError(ctx, errno, error, errorDetail);
        }

        @Override
        public void onLoginNeedCaptcha() {
            closeLoading();
            // 需要验证码
            doCommandCaptcha();
        }

        @Override
        public void onLoginWrongCaptcha() {
            closeLoading();
            // 需要验证码
            doCommandCaptcha();
            ToastManager.getInstance()
                    .showToast(
                            mActivity,
                            ViewThemer.getResourceString(mActivity,
                                    ResourceIds3.StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedEmailActive(String emailpost, String mailUrl) {
            closeLoading();

            // With no URL from the server it is built from the account's domain; an account
            // without "@" gives index -1 + 1 = 0, so the whole account follows the prefix.
            if (TextUtils.isEmpty(mailUrl)) {
                String email = mView.getAccount();
                mailUrl =
                        "http://mail."
                                + email.substring(email.indexOf("@") + 1, email.length());
            }
            // Slots one and two hold the mail URL and emailpost; slot three gets the password only
            // when the user goes on to activation.
            SessionStore.setSlotOne(mActivity, mailUrl);
            SessionStore.setSlotTwo(mActivity, emailpost);
            mLoginErrorDialog =
                    ErrorDialogHelper.getInstance().createErrorDialog(mActivity,
                            new ErrorDialogHelper.ErrorClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int btn) {
                                    DialogUtils.dismissDialog(mActivity,
                                            mLoginErrorDialog);

                                    // 激活邮箱
                                    if (btn == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel
                                            || btn == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_close) {
                                        // Cancel or close only dismisses; any other button opens
                                        // the email activation view.
                                        return;
                                    } else {
                                        onLoginNeedActiveEmail();
                                    }
                                }
                            }, 1,
                                    10002,
                                    20109, "");
        }

        @Override
        public void onLoginNeedDynamicPwd(int ctx, final String error, final JSONObject errDetail) {
            closeLoading();

            mLoginErrorDialog =
                    ErrorDialogHelper.getInstance().createErrorDialog(mActivity,
                            new ErrorDialogHelper.ErrorClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int btn) {
                                    DialogUtils.dismissDialog(mActivity,
                                            mLoginErrorDialog);

                                    // 取消登录
                                    if (btn == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_close
                                            || btn == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel) {
                                        return;
                                    } else {
                                        // 安装主app
                                        if (!AppInstallHelper.isAppInstalled(mActivity)) {
                                            // When the app is already installed, the button only
                                            // dismisses the dialog.
                                            AppInstallHelper.openDownloadUrl(mActivity,
                                                    errDetail.optString("downloadUrl"));
                                        }
                                    }
                                }
                            }, 1,
                                    10000,
                                    155000, error);
        }
    };

    private final void doCommandCaptcha() {
        // A fetch already in flight makes this a no-op, so repeated errors or clicks send one
        // request.
        if (!mCaptchaPending) {
            mCaptchaPending = true;
            new CaptchaFetcher(mActivity, AppConfig2.getInstance(), mCaptchaListener)
                    .fetchCaptcha();
        }
    }

    private final void handleCaptchaSuccess(CaptchaInfo result) {
        // Stored before decoding so the captcha id is kept; a decode failure resets it below.
        mCaptcha = result;
        byte[] captchaBytes = result.data;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for undecodable data, so setDensity throws and the
            // catch skips showing the captcha and reports it.
            bitmap = BitmapFactory.decodeByteArray(captchaBytes, 0, captchaBytes.length, options);
            bitmap.setDensity(240);
            mView.showCaptcha(bitmap, mCaptchaCallback);
        } catch (Throwable e) {
            // With mCaptcha null, doCommandLogin sends empty captcha fields and skips captcha
            // validation.
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_dialog_error_bad_data));
        }
    }

    private final void handleCaptchaError(int ctx) {
        // The captcha ctx is passed as the error code under context 10002, with an empty fallback
        // text.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageHelper.getErrorMessage(mActivity, 10002, ctx, ""));
    }

    private final void onLoginNeedActiveEmail() {
        // The password is stored in slot three before the activation view opens.
        SessionStore.setSlotThree(mActivity, mView.getPassword());

        showView("qihoo_account_register_email_active", null);
    }

    public final void doCommandLogin() {
        // The keyboard is hidden even when the login is then rejected.
        AccountActivityHelper.hideKeyboard(mActivity);

        // A request already in flight makes further clicks no-ops until closeLoading clears the
        // flag.
        if (mView == null || mLoginPending) {
            return;
        }
        String account = mView.getAccount();
        String password = mView.getPassword();

        // 检查帐号是否合法
        if (!AccountValidator.isUsernameFilled(mActivity, account)) {
            return;
        }

        if (!PasswordValidator.isValidPassword(mActivity, password)) {
            return;
        }
        String captcha = "";
        // Captcha text is read only while a captcha is required.
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }

        String captchaId = "";
        // The id is sent only with non-empty text; otherwise both fields stay empty strings.
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            captchaId = mCaptcha.captchaId;
        }

        // If captcha fill error, no effect.
        if (mCaptcha == null || CodeValidator.validateCaptcha(mActivity, captcha)) {
            // Sets the pending flag and dialog directly, the same as showLoading, before starting
            // the request.
            mLoginPending = true;
            mLoadingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                    1, mDialogTimeoutListener);

            LoginHandler loginHandler = new LoginHandler(mActivity,
                    AppConfig2.getInstance(), mLoginListener);
            loginHandler.loginByPassword(account, password, captchaId, captcha,
                    mHeadType, mSecType, mUserInfoFields);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取请求头像的大小
        mHeadType = savedInstanceState.getString("user_head_icon_size");
        // Each setting falls back to its default when the argument is missing or empty.
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        // 获取安全判断标志
        mSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }

        mUserInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }

    @Override
    public void onResume() {
        // The login button is bound again on each resume.
        super.onResume();
        // addEvent点击登录事件
        mView.setLoginBtnOnClickListener(mLoginCallback);
    }

    @Override
    public void onError(int ctx, int errno, String error, JSONObject errorDetail) {
        // Errors from the login result interceptor also refresh the captcha while one is active.
        super.onError(ctx, errno, error, errorDetail);
        if (mCaptcha != null) {
            doCommandCaptcha();
        }
    }

    private void onPasswordErrorCountMoreTwice() {
        // Below two wrong passwords nothing is shown; from two on, the dialog appears after each
        // further 5009.
        if (mPasswordErrorCount >= 2) {
            InfoDialogHelper.getInstance().createDialog(mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_dialog_error_title_forget_pwd),
                    new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int btn) {
                            // Button 0 opens SMS login, 1 opens password recovery, both with the
                            // original arguments, and 2 only dismisses.
                            switch (btn) {
                                case 0:
                                    showView("qihoo_account_sms_phone_login_view", mArgsBundle);
                                    dialog.dismiss();
                                    break;

                                case 1:
                                    showView("qihoo_account_find_pwd", mArgsBundle);
                                    dialog.dismiss();
                                    break;

                                case 2:
                                    dialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_sms_login),
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_find_pwd),
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_dialog_error_btn_cancel));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The error dialog is dismissed only if it is still showing, after the superclass has torn
        // down.
        DialogUtils.dismissDialogIfShowing(mLoginErrorDialog);
    }
}
