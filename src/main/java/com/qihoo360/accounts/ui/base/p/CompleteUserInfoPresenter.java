/*
 * Drives the screen shown after a third-party OAuth login. The user may bind a phone number before
 * the account login finishes, or skip it. onCreate reads the arguments built by generateArgs and
 * wires the view callbacks. Leaving the phone field checks whether the account exists, which
 * decides if a password field is shown. The send button requests an SMS code and fetches a captcha
 * first when the server asks for one. The submit and jump buttons call CommonAccount.oauthLogin
 * with skip_fill "0" or "1". Fields carry state between these steps: mCountry prefixes every
 * number, mVt and mOldPhoneNumber tie a submit to the last SMS request, mCaptcha holds the current
 * captcha, and the pending flags block duplicate requests.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.ClickCallback;
import unnamed.AccountValidator;
import unnamed.CodeValidator;
import unnamed.CountryPrefs;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.AccountActivityHelper;
import unnamed.PasswordChecker;
import unnamed.PasswordEncoder;
import unnamed.PasswordValidator;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;
import unnamed.ResultCallback;
import unnamed.RpcCallback;
import unnamed.SmsCodeCallback;
import unnamed.SmsCodeSender;
import unnamed.TokenInfo;
import unnamed.ToastManager;
import unnamed.CompleteUserInfoView;
import unnamed.TimeoutDialog;

/**
 * 授权登陆，输入手机号
 */
public class CompleteUserInfoPresenter extends BaseLoginPresenter<CompleteUserInfoView> {

    /**
     * Keys written by generateArgs and read back in onCreate; both sides must use the same
     * strings, or onCreate reads nulls and defaults.
     */
    private static final String KEY_ACCESS_TOKEN = "_quc_subpage_access_token";
    private static final String KEY_OPEN_ID = "_quc_subpage_open_id";
    private static final String KEY_MUST_SET_INFO = "_quc_subpage_must_set_info";
    private static final String KEY_PLATFORM_NAME = "_quc_subpage_platform_name";

    private String mAccessToken;
    private String mOpenId;
    private String mPlatformName;
    /**
     * Value returned by a successful SMS send. It is passed back with the next SMS request for the
     * same number and with the oauthLogin submit, and it is cleared when the country or number
     * changes.
     */
    private String mVt;
    /**
     * Country code plus phone of the last SMS request, compared on each send to decide whether mVt
     * still applies.
     */
    private String mOldPhoneNumber;
    /**
     * Phone used by the last submit with skip_fill "0", or null after a jump; the success callback
     * prefers it as the user id.
     */
    private String mSetUserPhoneNumber;

    private LoginResultInterceptor mLoginResultInterceptor;

    private TimeoutDialog mSendAgainDialog;
    private TimeoutDialog mSetUserInfoDialog;

    /**
     * Each pending flag is set when its request or dialog starts, and cleared by its callback or
     * timeout listener; while a flag is set, repeated clicks on that action do nothing.
     */
    private boolean mSendAgainPending;
    private boolean mSetUserInfoPending;
    private boolean mCaptchaPending;
    private boolean mSupportOversea;

    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String mSkipFill;

    private CaptchaInfo mCaptcha;

    /**
     * Whether the password field is shown. It is set by the account-exist check or by an
     * oauthLogin reply that carries an access token, and it decides whether submit validates the
     * password and runs the weak-password check.
     */
    private boolean mCheckPwdPending = false;
    private boolean mIsShowPwdLayout = false;
    private Country mCountry;

    /**
     * Clearing the flag on timeout lets the user press send again even if the SMS request never
     * answers.
     */
    private final TimeoutDialog.TimeoutListener mSendAgainDialogTimeoutListener = new TimeoutDialog.TimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSendAgainPending = false;
        }
    };

    /**
     * Same role for the submit dialog: after a timeout, submit can be pressed again.
     */
    private final TimeoutDialog.TimeoutListener mSetUserInfoTimeoutListener = new TimeoutDialog.TimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSetUserInfoPending = false;
        }
    };

    /**
     * Builds the argument Bundle that onCreate expects; setMobile true hides the jump button, so
     * binding a phone cannot be skipped.
     */
    public static Bundle generateArgs(String accessToken, String openId, boolean setMobile, String platformName) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken);
        args.putString(KEY_OPEN_ID, openId);
        args.putString(KEY_PLATFORM_NAME, platformName);
        args.putBoolean(KEY_MUST_SET_INFO, setMobile);
        return args;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The country must be set before any callback that calls mCountry.getPattern() or mCountry.getCountryCode() can
        // run, so it is loaded ahead of initView.
        mCountry = CountryPrefs.getDefaultCountry(mActivity);
        initView();

        // bundle is dereferenced without a null check, so callers must pass the arguments Bundle.
        mAccessToken = bundle.getString(KEY_ACCESS_TOKEN);
        mOpenId = bundle.getString(KEY_OPEN_ID);
        mPlatformName = bundle.getString(KEY_PLATFORM_NAME);
        // A missing or empty "user_head_icon_size" falls back to "s".
        mHeadType = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        // The field list comes from "oauth_user_info_fields", else "user_info_fields", else the
        // built-in default; an empty string at either step counts as missing.
        mFields = bundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(mFields)) {
            mFields = bundle.getString("user_info_fields");
        }

        if (TextUtils.isEmpty(mFields)) {
            mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mSkipFill = bundle.getString("socialize_login_set_userinfo");
        // Example: "socialize_login_set_userinfo" = "1" with must-set false shows the jump button;
        // a value of "2", or must-set true with any value, hides it.
        boolean showJump = !"2".equals(mSkipFill);
        boolean mustSetInfo = bundle.getBoolean(KEY_MUST_SET_INFO, false);
        showJump = !mustSetInfo && showJump;

        // The country selector appears only with oversea support, and onActivityResult ignores a
        // chosen country unless this flag is set.
        mSupportOversea = bundle.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);
        mView.setJumpBtnVisibility(showJump ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        // Losing focus on the phone field starts the account-exist check, which decides whether
        // the password field appears.
        mView.setPhoneFocusChangeListener(new ClickCallback() {

            @Override
            public void call() {
                doCheckPwd();
            }
        });
        mView.setSendSmsCodeListener(new ClickCallback() {

            @Override
            public void call() {
                doCommandSendAgain();
            }
        });
        mView.setCompleteUserInfoListener(new ClickCallback() {

            @Override
            public void call() {
                // "0" submits the entered phone, SMS code and optional password.
                doSetUserInfo("0");
            }
        });
        mView.setJumpClickListener(new ClickCallback() {

            @Override
            public void call() {
                // "1" skips filling and sends only the OAuth identity fields.
                doSetUserInfo("1");
            }
        });
        mView.setSelectCountryListener(new ClickCallback() {

            @Override
            public void call() {
                // The chosen country comes back through onActivityResult with this same request
                // code.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showSetUserInfoDialog() {
        // The flag is set before the dialog is shown; its timeout listener clears the flag so
        // submit works again if no reply arrives.
        mSetUserInfoPending = true;
        mSetUserInfoDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity, 9, mSetUserInfoTimeoutListener);
    }

    public void closeSetUserInfoDialog() {
        mSetUserInfoPending = false;
        DialogUtils.dismissDialog(mActivity, mSetUserInfoDialog);
    }

    /**
     * 完善用户信息
     */
    private void doSetUserInfo(String skipFill) {
        AccountActivityHelper.hideKeyboard(mActivity);
        // While a submit is pending, further clicks do nothing; the keyboard is still hidden.
        if (!mSetUserInfoPending) {
            // Final because the weak-password callback below captures it and submits it later.
            final Map<String, String> params = new HashMap<>();
            params.put("platform", mPlatformName);
            params.put("skip_fill", skipFill);
            params.put("access_token", mAccessToken);
            params.put("openid", mOpenId);
            params.put("head_type", mHeadType);
            params.put("fields", mFields);

            String password = "";
            // Only the "0" path validates input; each failed check returns before any dialog or
            // request starts.
            if (skipFill.equals("0")) {
                String phoneNumber = mView.getPhoneNumber();
                if (!AccountValidator.validatePhone(mActivity, phoneNumber, mCountry.getPattern())) {
                    return;
                }
                String captchaCode = "";
                // Captcha text is checked only when the view shows a captcha field and a captcha
                // has actually been fetched.
                if (mView.isCaptchaVisiable()) {
                    captchaCode = mCaptcha != null ? mView.getCaptcha() : "";
                    if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captchaCode)) {
                        return;
                    }
                }
                String smscode = mView.getSmsCode();
                if (!CodeValidator.validateSmsCode(mActivity, smscode)) {
                    return;
                }
                password = mView.getPassword();
                // The password is validated only when its layout is shown. An empty password is
                // never sent, and a non-empty one is sent only as its MD5 hash.
                if (mIsShowPwdLayout) {
                    if (!PasswordValidator.validatePassword(mActivity, password)) {
                        return;
                    }
                }
                // The mobile number is sent with the country prefix from mCountry.getCountryCode(), in the same
                // format as mOldPhoneNumber uses for the SMS request.
                params.put("mobile", mCountry.getCountryCode() + phoneNumber);
                if (!TextUtils.isEmpty(password)) {
                    params.put("password", PasswordEncoder.md5(password));
                }
                params.put("smscode", smscode);
                // vt is included only when an earlier SMS send returned one for this number.
                if (!TextUtils.isEmpty(mVt)) {
                    params.put("vt", mVt);
                }
            }
            // The dialog is shown before either branch, so both paths share one pending state
            // until a callback or the timeout clears it.
            showSetUserInfoDialog();
            // With the password layout on, the weak-password check runs first and
            // doRealSetUserInfo runs only from its onSuccess; onError ends the pending state and
            // shows a toast.
            if (mIsShowPwdLayout && skipFill.equals("0")) {
                ResultCallback listener = new ResultCallback() {

                    @Override
                    public void onSuccess() {
                        doRealSetUserInfo(params);
                    }

                    @Override
                    public void onError(int resId, int errno, String err) {
                        mSetUserInfoPending = false;
                        closeSetUserInfoDialog();
                        ToastManager.getInstance().showToast(mActivity,
                                ErrorMessageHelper.getErrorMessage(mActivity, resId, errno, err));
                    }
                };
                PasswordChecker checker = new PasswordChecker(mActivity, AppConfig2.getInstance(), listener);
                // Phone and password are read again from the view here: params holds the
                // country-prefixed number and the hashed password.
                checker.checkWeakPwd(mView.getPhoneNumber(), mView.getPassword());
            } else {
                doRealSetUserInfo(params);
            }
        }
    }

    /**
     * Handles the oauthLogin reply. An empty access token completes the login: it fills in the
     * user id and platform, saves the platform as the last used, and passes the result to a
     * LoginResultInterceptor created on first use. A non-empty access token instead reveals the
     * password field and closes the dialog, so the user can submit again with a password.
     */
    private final RpcCallback mSetUserInfoListener = new RpcCallback() {

        @Override
        public void onRpcSuccess(RpcResponseInfo oriInfo) {
            mSetUserInfoPending = false;
            RpcAuthInfo response = (RpcAuthInfo) oriInfo;
            if (TextUtils.isEmpty(response.getAccessToken())) {
                TokenInfo loginInfo = response.getUserInfo();
                // Example: after a submit with a phone the id is that phone; after a jump it is
                // the nickname, or the username when the nickname is empty.
                String userId = mSetUserPhoneNumber;
                if (TextUtils.isEmpty(userId)) {
                    if (TextUtils.isEmpty(loginInfo.nickname)) {
                        userId = loginInfo.username;
                    } else {
                        userId = loginInfo.nickname;
                    }
                }
                loginInfo.userId = userId;
                loginInfo.platform = mPlatformName;

                LastLoginPlatformSaver saver = new LastLoginPlatformSaver(mActivity);
                saver.saveData(mPlatformName);

                if (mLoginResultInterceptor == null) {
                    mLoginResultInterceptor = new LoginResultInterceptor(mActivity, CompleteUserInfoPresenter.this);
                }
                mLoginResultInterceptor.dealLoginResult(loginInfo);
            } else {
                mIsShowPwdLayout = true;
                mView.showPasswordView(mIsShowPwdLayout);
                closeSetUserInfoDialog();
            }
        }

        @Override
        public void onRpcError(int resId, int errno, String err, RpcResponseInfo oriInfo) {
            // Closing the dialog also clears the pending flag; the error is then handled by the
            // base class's handleLoginError.
            closeSetUserInfoDialog();
            handleLoginError(resId, errno, err, null);
        }
    };

    private void doRealSetUserInfo(Map<String, String> params) {
        QucRpc rpc = new QucRpc(mActivity, AppConfig2.getInstance(), mSetUserInfoListener);
        // Recorded before the request so the success callback knows which number was submitted;
        // for a jump it stays null.
        mSetUserPhoneNumber = "0".equals(params.get("skip_fill")) ? mView.getPhoneNumber() : null;
        // Parses the raw reply into RpcAuthInfo and returns null when from() rejects the input.
        rpc.request("CommonAccount.oauthLogin", params, null, null, new QucRpc.ResponseParser() {

            @Override
            public RpcResponseInfo parser(String input) {
                RpcAuthInfo response = new RpcAuthInfo();
                if (response.from(input)) {
                    return response;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * 获取图形验证码
     */
    private final void doCommandDownCaptcha() {
        // mCaptchaPending stops overlapping captcha fetches; both callbacks clear it before
        // handling the result.
        if (!mCaptchaPending) {
            mCaptchaPending = true;
            CaptchaFetcher fetcher = new CaptchaFetcher(mActivity, AppConfig2.getInstance(), mCaptchaListener);
            fetcher.fetchCaptcha();
        }
    }

    private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaInfo response) {
            mCaptchaPending = false;
            handleCaptchaSuccess(response);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }
    };

    /**
     * 成功返回图形验证码
     */
    private final void handleCaptchaSuccess(CaptchaInfo response) {
        byte[] data = response.data;
        try {
            Bitmap bitmap;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            // Any decode failure, such as a null bitmap, is swallowed by the catch below, so the
            // previous captcha image and its id stay in place.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // mCaptcha is assigned only after decoding and setDensity succeed, so send and submit
            // start requiring captcha text only once a new image exists.
            bitmap.setDensity(240);

            if (mView != null) {
                mView.showCaptcha(bitmap, new ClickCallback() {

                    @Override
                    public void call() {
                        // Tapping the captcha image fetches a fresh one.
                        doCommandDownCaptcha();
                    }
                });
            }
            mCaptcha = response;
        } catch (Throwable e) {
        }
    }

    /**
     * 图形验证码获取失败
     */
    private final void handleCaptchaError(int errorCode) {
        // Only a toast is shown; mCaptcha keeps its earlier value.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageHelper.getErrorMessage(mActivity,
                        10002, errorCode, ""));
    }

    /**
     * 重发短信验证码
     */
    private void doCommandSendAgain() {
        AccountActivityHelper.hideKeyboard(mActivity);
        // Same pending guard as submit: a second click during a send is ignored.
        if (!mSendAgainPending) {
            String phone = mView.getPhoneNumber();
            if (!AccountValidator.validatePhone(mActivity, phone, mCountry.getPattern())) {
                return;
            }
            // With no captcha held, both the answer and the id are empty strings.
            String captchaAnswer = (mCaptcha != null) ? mView.getCaptcha() : "";
            String captchaId = (mCaptcha != null) ? mCaptcha.captchaId : "";
            if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captchaAnswer)) {
                return;
            }

            if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captchaAnswer)) {
                return;
            }

            // The flag is set only after validation, so a failed check leaves the send button
            // usable.
            mSendAgainPending = true;
            mSendAgainDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                    4, mSendAgainDialogTimeoutListener);

            SmsCodeSender sender = new SmsCodeSender.Builder(mActivity)
                    .setConfig(AppConfig2.getInstance())
                    .setSmsScene("12")
                    .setCondition("0")
                    .setCallback(mSendSmsCodeListener).build();

            // Example: code "+86" and phone "13812345678" give "+8613812345678". Sending again to
            // the same pair keeps mVt, while a changed country or number stores the new key and
            // clears mVt.
            String newPhoneNumber = mCountry.getCountryCode() + phone;
            if (!TextUtils.isEmpty(mOldPhoneNumber) && newPhoneNumber.equals(mOldPhoneNumber)) {
            } else {
                mOldPhoneNumber = newPhoneNumber;
                mVt = null;
            }

            // At this point mOldPhoneNumber always equals newPhoneNumber.
            sender.sendSmsCode(mOldPhoneNumber, captchaId, captchaAnswer, mVt);
        }
    }

    /**
     * Every outcome first closes the send dialog, which clears the pending flag. Success stores
     * vt, drops the captcha so the next send goes without one, and starts the countdown. A request
     * for a captcha, or a wrong captcha, fetches a new image.
     */
    private final SmsCodeCallback mSendSmsCodeListener = new SmsCodeCallback() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_toast_sms_send_success));
            mVt = result.vt;
            mCaptcha = null;
            if (mView != null) {
                mView.showSmsCountdown();
            }
        }

        @Override
        public void onSmsCodeError(int resId, int errno, String err) {
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageHelper.getErrorMessage(mActivity, resId, errno, err));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            closeSendDialog();
            doCommandDownCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            closeSendDialog();
            doCommandDownCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_login_error_captcha));
        }
    };

    private final void closeSendDialog() {
        // The flag is cleared even if the dialog is already gone, such as after its timeout.
        mSendAgainPending = false;
        DialogUtils.dismissDialog(mActivity, mSendAgainDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is accepted only for this request code, an OK result and oversea mode; data is
        // then read without a null check.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK && mSupportOversea) {
            mCountry = data.getParcelableExtra("data");
            mView.showCountry(mCountry.getCountryCode(), mCountry.getCountryName());
        }
    }

    @Override
    public void onDestroy() {
        // Removing the focus listener keeps a late focus change from starting an account check
        // after destroy; both dialogs are dismissed if still showing.
        if (mView != null) {
            mView.setPhoneFocusChangeListener(null);
        }
        DialogUtils.dismissDialogIfShowing(mSetUserInfoDialog);
        DialogUtils.dismissDialogIfShowing(mSendAgainDialog);
        super.onDestroy();
    }

    /**
     * In the account check's error callback, this errno hides the password field; other errors
     * leave the field as it is.
     */
    private final int ERROR_ACCOUNT_EXIST = 1037;

    private void doCheckPwd() {
        // The check runs only when none is in flight and the phone matches the country pattern;
        // otherwise it returns without any message.
        if (!mCheckPwdPending && mView != null) {
            final String phone = mView.getPhoneNumber();
            if (AccountValidator.isPhoneMatch(mActivity, phone, mCountry.getPattern())) {
                mCheckPwdPending = true;
                QucRpc rpc = new QucRpc(mActivity, AppConfig2.getInstance(), new RpcCallback() {

                    @Override
                    public void onRpcSuccess(RpcResponseInfo info) {
                        mCheckPwdPending = false;
                        // A success reply with errno 0 shows the password field; any other errno
                        // hides it.
                        if (info.errno == 0) {
                            mIsShowPwdLayout = true;
                        } else {
                            mIsShowPwdLayout = false;
                        }
                        mView.showPasswordView(mIsShowPwdLayout);
                    }

                    @Override
                    public void onRpcError(int resId, int errno, String err, RpcResponseInfo info) {
                        mCheckPwdPending = false;
                        if (errno == ERROR_ACCOUNT_EXIST) {
                            mIsShowPwdLayout = false;
                            if (mView != null) {
                                mView.showPasswordView(mIsShowPwdLayout);
                            }
                        }
                    }
                });
                rpc.request("CommonAccount.checkAccountExist", new HashMap<String, String>() {
                    {
                        // The account is sent with the same country prefix as the SMS request and
                        // the submit; "2" is passed as given.
                        put("account", mCountry.getCountryCode() + phone);
                        put("type", "2");
                    }
                }, null, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
            }
        }
    }
}
