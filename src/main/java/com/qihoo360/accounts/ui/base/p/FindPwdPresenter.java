/*
 * Runs the screen that resets a forgotten password using a phone number, an SMS code and an
 * optional image captcha. Sending a code goes through an account check RPC, then an SMS sender
 * that can ask for a captcha; a successful send returns a token (mVt) that later sends to the same
 * number reuse. Saving validates the form, runs a weak-password check, then calls the reset RPC
 * and turns its user data into a login token. Pending flags and timeout dialogs block repeated
 * taps while requests run. Choosing a country replaces the phone pattern and the saved country.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AccountActivityHelper;
import unnamed.AccountValidator;
import unnamed.ClickCallback;
import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.CodeValidator;
import unnamed.CountryIndexEntry;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.PasswordChecker;
import unnamed.PasswordEncoder;
import unnamed.PasswordValidator;
import unnamed.ResetPasswordView;
import unnamed.ResourceIds3;
import unnamed.ResultCallback;
import unnamed.RpcCallback;
import unnamed.SmsCodeCallback;
import unnamed.SmsCodeObserver;
import unnamed.SmsCodeSender;
import unnamed.SmsCountdown;
import unnamed.TimeoutDialog;
import unnamed.TokenInfo;
import unnamed.ToastManager;
import unnamed.ViewThemer;
import unnamed.WebViewArgs;

public class FindPwdPresenter extends BasePresenter<ResetPasswordView> {
    /**
     * Request code for the web page opened by the "other ways" action; onActivityResult checks it
     * together with a result code of 1.
     */
    private final int REQUEST_FIND_PWD = 241;
    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";

    private Bundle mArgsBundle;
    private IAccountListener mAccountListener;
    private PhoneLastLoginSaver mPhoneLastLoginSaver;
    /**
     * Set when a send starts. Cleared by every send callback, by a failed account check and by the
     * dialog timeout, so a repeat tap is ignored in the meantime.
     */
    private boolean mSendSmsCodePending = false;
    private SmsCodeObserver mInboxContentObserver;

    private String mDefaultAccounts;
    /**
     * Built on first use in sendSmsCode and reused, so every send reports to mListener.
     */
    private SmsCodeSender mDownSmsLoginSendSmsCode; // Send Sms Code Rpc Request

    // 验证码
    private CaptchaInfo mCaptcha = null;
    /**
     * Stops a second captcha fetch while one is in flight, for example when a send error and a
     * refresh tap both ask for one.
     */
    private boolean mCaptchaPending = false;

    /**
     * Sent as the autoLogin parameter of the reset request, together with mHeadType,
     * mUserInfoFields and the response data key in mResDataKey.
     */
    private String mAutoLogin = "1";
    private String mHeadType;
    private String mUserInfoFields;
    private String mResDataKey = "user";
    private boolean mResetPwdPending = false;

    // 找回密码
    private String mVt = null;
    /**
     * Number that mVt belongs to. When the number changes, sendSmsCode clears mVt so the new
     * number does not reuse another number's token.
     */
    private String mOldMobile = "";
    private Country mCountry;
    private String mPhone;
    private String mCountryCode;
    /**
     * Default phone pattern passed to AccountValidator.validatePhone. A country result replaces it
     * with that country's pattern, and both the send and the save paths then use the new one.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";
    private boolean mSupportOversea;

    private TimeoutDialog mSendSmsCodeDialog;
    private TimeoutDialog mSavingPwdDialog;
    private TimeoutDialog mRefreshUserInfoDialog;

    /**
     * On timeout it only clears the pending flag and closes the dialog. A request still in flight
     * can call back later, and that callback clears the same flag again.
     */
    private final TimeoutDialog.TimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.TimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    public FindPwdPresenter() {
    }

    @Override
    public void onCreate(Bundle args) {
        // The listener cast is wrapped in a catch, so a missing or wrongly typed callback just
        // leaves mAccountListener null. onSuccess then falls back to the activity.
        super.onCreate(args);
        mArgsBundle = args;
        try {
            mAccountListener = (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        mDefaultAccounts = args.getString(KEY_DEFAULT_PHONE_NUMBER);
        mHeadType = args.getString("user_head_icon_size");
        // An empty or missing head size falls back to "s", and missing fields fall back to a fixed
        // comma-separated list. Both values are sent with the reset request.
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mUserInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid" + "," + "username" + "," + "nickname" + "," + "loginemail" + ","
                    + "head_pic" + "," + "mobile";
        }

        mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);

        mSupportOversea = args.getBoolean("support_oversea_type", false);
        // The country selector is shown only when the caller allows overseas numbers, which is the
        // same flag onActivityResult checks before applying a country.
        mView.showCountrySelectView(mSupportOversea);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached again on every resume. Each one routes a view action to the
        // matching flow in this presenter.
        mView.setSendSmsListener(new ClickCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });
        mView.setResetPasswordListener(new ClickCallback() {
            @Override
            public void call() {
                doSavePwd();
            }
        });
        mView.setCountryAction(new ClickCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
        mView.setOtherWaysAction(new ClickCallback() {
            @Override
            public void call() {
                toOtherWaysPage();
            }
        });
    }

    /**
     * Hides the keyboard even when the tap is ignored. The captcha is checked only once a captcha
     * has been fetched (mCaptcha non-null).
     */
    private void doCommandSendSmsCode() {
        AccountActivityHelper.hideKeyboard(mActivity);
        if (mSendSmsCodePending) {
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        if (!AccountValidator.validatePhone(mActivity, phoneNumber, mCountryPattern)) {
            return;
        }
        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        if (mCaptcha != null) {
            if (!CodeValidator.validateCaptcha(mActivity, captcha)) {
                return;
            }
        }

        mSendSmsCodePending = true;
        // The dialog is closed by closeSendSmsCodeDialog in every callback that ends the send, or
        // by mSendSmsCodeTimeOutListener.
        mSendSmsCodeDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);
        final String countryCode = mView.getCountryCode();
        // The number is the code text joined directly to the digits, for example "+86" and
        // "13812345678" give "+8613812345678". It is checked as an account first, and only a
        // successful check sends the SMS.
        String mobile = countryCode + phoneNumber;
        checkPhoneNumber(mobile);
    }

    /**
     * A custom parser builds CheckAccountResponseInfo, which is why the error callback can cast
     * info to read the error detail.
     */
    final private void checkPhoneNumber(final String mobile) {
        final QucRpc mQucRpc = new QucRpc(mActivity, AppConfig2.getInstance(),
                new RpcCallback() {
                    @Override
                    public void onRpcSuccess(RpcResponseInfo info) {
                        sendSmsCode(mobile);
                    }

                    @Override
                    public void onRpcError(int type, int errno, String errMsg,
                                           RpcResponseInfo info) {
                        mSendSmsCodePending = false;
                        closeSendSmsCodeDialog();
                        // For errno 1040503 the title and link from the response's errdetail are
                        // written into the shared argument bundle, and a web view opens instead of
                        // a toast.
                        if (errno == 1040503) {
                            CheckAccountResponseInfo checkAccountRspInfo = (CheckAccountResponseInfo) info;
                            mArgsBundle.putString(
                                    "title",
                                    checkAccountRspInfo.mErrorDetail.title);
                            mArgsBundle.putString(
                                    "url",
                                    checkAccountRspInfo.mErrorDetail.jumpTo);
                            showView("qihoo_account_web_view", mArgsBundle);
                        } else {
                            handleSendSmsCodeError(type, errno, errMsg);
                        }
                    }
                }
        );

        mQucRpc.requestWithParser("UserIntf.checkAccount", new HashMap<String, String>() {
            {
                // The whole number is trimmed before it is sent, but sendSmsCode still gets the
                // untrimmed value.
                put("account", mobile.trim());
            }
        }, null, null, new QucRpc.ResponseParser() {
            @Override
            public RpcResponseInfo parser(String jsonString) {
                CheckAccountResponseInfo checkAccountResponseInfo = new CheckAccountResponseInfo();
                checkAccountResponseInfo.from(jsonString);
                return checkAccountResponseInfo;
            }
        });
    }

    /**
     * Holds the errdetail object of an account check reply. optString gives an empty string for a
     * missing key, and both fields stay null when errdetail itself is absent.
     */
    class ErrorDetail {
        private String title;
        private String jumpTo;

        public void parse(JSONObject obj) {
            if (obj != null) {
                jumpTo = obj.optString("jump_to");
                title = obj.optString("title");
            }
        }
    }

    class CheckAccountResponseInfo extends RpcResponseInfo {
        ErrorDetail mErrorDetail;

        /**
         * A new ErrorDetail is always created, so mErrorDetail is non-null after parsing even when
         * the reply has no errdetail.
         */
        @Override
        public void from(JSONObject jObj) {
            super.from(jObj);
            mErrorDetail = new ErrorDetail();
            mErrorDetail.parse(jObj.optJSONObject("errdetail"));
        }
    }


    /**
     * Runs after the account check succeeds. The captcha id is sent only when captcha text was
     * entered, so an empty field sends both values empty.
     */
    private final void sendSmsCode(String mobile) {
        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        String captchaId = "";
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            captchaId = mCaptcha.captchaId;
        }

        if (mCaptcha != null) {
            if (!CodeValidator.validateCaptcha(mActivity, captcha)) {
                return;
            }
        }

        // Scene "1" and condition "1" are fixed for every send from this screen.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SmsCodeSender.Builder(mActivity)
                    .setConfig(AppConfig2.getInstance()).setSmsScene("1").setCondition("1")
                    .setCallback(mListener).build();
        }
        if (mobile.equals(mOldMobile)) {
        } else {
            mOldMobile = mobile;
            mVt = null;
        }
        // After a successful send to this same number, later sends pass only mVt. Otherwise the
        // captcha id and text go with the request.
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.sendSmsCode(mobile, mVt);
        } else {
            mDownSmsLoginSendSmsCode.sendSmsCode(mobile, captchaId, captcha);
        }
    }

    private final void handleSendSmsCodeError(int type, int errno, String errMsg) {
        String mErrorMsg = errMsg;
        // For errno 1660 or 1105 the server text is replaced by a local "valid phone" string
        // before it goes to ErrorMessageHelper.
        if (errno == 1660 || errno == 1105) {
            mErrorMsg = ViewThemer.getResourceString(mActivity,
                    ResourceIds3.StringIds.qihoo_accounts_findpwd_valid_phone);
        }
        ToastManager
                .getInstance()
                .showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, type, errno, mErrorMsg));
    }

    /**
     * Each outcome first clears the pending flag and closes the send dialog, so another send
     * becomes possible.
     */
    private final SmsCodeCallback mListener = new SmsCodeCallback() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo downSmsResultInfo) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_toast_sms_send_success));
            // Keeping vt and dropping mCaptcha means the next send to this number uses the token
            // path and skips captcha checks until a new captcha is fetched.
            mVt = downSmsResultInfo.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int type, int errno, String errMsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Any error that is not a network error fetches a fresh captcha before the toast is
            // shown.
            if (!ErrorMessageHelper.isNetworkError(errno)) {
                doCommandCaptcha();
            }

            ToastManager
                    .getInstance()
                    .showToast(mActivity,
                            ErrorMessageHelper.getErrorMessage(mActivity, type, errno, errMsg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds3.StringIds.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * The previous observer is removed before a new one is registered, so repeated sends do not
     * leave several observers filling the code field.
     */
    private void startSmsCountDownAndFill() {
        SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
        mInboxContentObserver = SmsCountdown.registerSmsObserver(mActivity,
                new SmsCodeObserver.SmsCodeListener() {
                    @Override
                    public void fillSmsCode(String smsCode) {
                        mView.fillSmsCodeET(smsCode);
                    }
                });
        mView.showSendSmsCountDown120s();
    }

    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        new CaptchaFetcher(mActivity, AppConfig2.getInstance(), mCaptchaListener)
                .fetchCaptcha();
    }

    private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaInfo captchaInfo) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captchaInfo);
        }

        @Override
        public void onCaptchaError(int errno) {
            mCaptchaPending = false;
            handleCaptchaError(errno);
        }
    };

    /**
     * Only the image decode is inside the try; any Throwable from it is caught.
     */
    private final void handleCaptchaSuccess(CaptchaInfo captchaInfo) {
        // mCaptcha is set before decoding; a failed decode clears it again, so validation requires
        // no captcha for an image that is not shown.
        mCaptcha = captchaInfo;
        byte[] mCaptchaData = captchaInfo.data;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The image is decoded at full size (sample size 1) as ARGB_8888. Its density is then
            // set to high, which sets the scale it is drawn at.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null on bad data. The resulting exception is reported by the
            // catch, and no image is shown.
            Bitmap bitmap = BitmapFactory.decodeByteArray(mCaptchaData, 0, mCaptchaData.length,
                    options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The click callback on the image fetches a new captcha through the same pending
            // guard.
            mView.showCaptcha(bitmap, new ClickCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable t) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_dialog_error_bad_data));
        }
    }

    /**
     * Captcha errors are always reported with type 10002 and an empty message, so the text comes
     * from ErrorMessageHelper alone.
     */
    private final void handleCaptchaError(int errno) {
        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageHelper.getErrorMessage(mActivity, 10002,
                        errno, ""));
    }

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissDialog(mActivity, mSendSmsCodeDialog);
    }

    /**
     * The view is checked for null only after the keyboard is hidden. The country code and phone
     * are stored in fields because findPwdRequest and handleFindPwdResult read them later, from
     * async callbacks.
     */
    private final void doSavePwd() {
        AccountActivityHelper.hideKeyboard(mActivity);
        if (null == mView || mResetPwdPending) {
            return;
        }
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();
        if (!AccountValidator.validatePhone(mActivity, mPhone, mCountryPattern)) {
            return;
        }
        // The captcha is validated only when its field is visible and a captcha has been fetched.
        // Otherwise the save skips the captcha step.
        if (mView.isCaptchaVisiable()) {
            String captcha = "";
            if (mCaptcha != null) {
                captcha = mView.getCaptcha();
            }

            //captcha verification
            if (mCaptcha != null) {
                if (!CodeValidator.validateCaptcha(mActivity, captcha)) {
                    return;
                }
            }
        }
        String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        final String password = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, password)) {
            return;
        }

        // The flag stays set through both the weak-password check and the reset request. It is
        // cleared by their error paths, by the reset callback or by the dialog timeout.
        mResetPwdPending = true;
        mSavingPwdDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                5, mDialogTimeoutListener);

        final String finalSmsCode = smsCode;
        // The weak-password check gets the phone without its country code. Only a passing check
        // starts the reset request.
        new PasswordChecker(mActivity, AppConfig2.getInstance(), new ResultCallback() {
            @Override
            public void onSuccess() {
                findPwdRequest(password, finalSmsCode);
            }

            @Override
            public void onError(int type, int errno, String errMsg) {
                mResetPwdPending = false;
                closeLoadingDialog();
                ToastManager
                        .getInstance()
                        .showToast(
                                mActivity,
                                ErrorMessageHelper.getErrorMessage(mActivity, type, errno, errMsg));
            }
        }).checkWeakPwd(mPhone, password);
    }

    /**
     * After a timeout a new save can start even though the earlier reset request may still call
     * mFindPwdListener.
     */
    private final TimeoutDialog.TimeoutListener mDialogTimeoutListener = new TimeoutDialog.TimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mResetPwdPending = false;
        }
    };

    // Use Own Rpc Request
    private void findPwdRequest(final String password, final String capatch) {
        // The account is the country code joined to the phone, and the new password is sent as its
        // MD5 hex. The capatch argument carries the SMS code from doSavePwd. Response data is read
        // under the key in mResDataKey.
        final QucRpc accountRpc = new QucRpc(mActivity, AppConfig2.getInstance(), mFindPwdListener);
        accountRpc.request("CommonAccount.findAccountPwd",
                new HashMap<String, String>() {
                    {
                        put("account", mCountryCode + mPhone);
                        put("smscode", capatch);
                        put("newpwd", PasswordEncoder.md5(password));
                        put("autoLogin", mAutoLogin);
                        put("head_type", mHeadType);
                        put("fields", mUserInfoFields);
                    }
                }, null, null, null, mResDataKey);
    }

    /**
     * Both outcomes clear the save flag and close the saving dialog before handling the result.
     */
    private final RpcCallback mFindPwdListener = new RpcCallback() {
        @Override
        public void onRpcSuccess(RpcResponseInfo info) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdSuccess(info);
        }

        @Override
        public void onRpcError(int type, int errno, String errMsg, RpcResponseInfo info) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(type, errno, errMsg);
        }
    };

    /**
     * A null token, returned when the reply has no JSON, makes onSuccess do nothing after
     * backView.
     */
    private final void handleSavePwdSuccess(RpcResponseInfo info) {
        TokenInfo token = handleFindPwdResult(mPhone, info);
        onSuccess(token);
    }

    private void onSuccess(TokenInfo tokenInfo) {
        if (null != tokenInfo) {
            // A "+86" code records "default_360" as the last login platform. Any other code
            // records "PhonePwd".
            if (mView.getCountryCode().equals("+86")) {
                new LastLoginPlatformSaver(mActivity).saveData("default_360");
            } else {
                new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
            }

            if (null != mPhoneLastLoginSaver) {
                // mCountry stays null unless a country was chosen in this screen, so the saved
                // entry may carry no country.
                mPhoneLastLoginSaver.saveData(new CountryIndexEntry(mView
                        .getPhoneNumber(), mCountry));
            }
            // The caller's listener gets the token first. The activity handles it only when no
            // listener exists or the listener returns false.
            if (mAccountListener == null || !mAccountListener.handleLoginSuccess(mActivity, tokenInfo)) {
                mActivity.handleLoginSuccess(tokenInfo);
            }
        }
    }

    /**
     * The token is built from the raw response data and its cookies. It is keyed by the phone
     * without its country code.
     */
    private final TokenInfo handleFindPwdResult(String mobile, RpcResponseInfo info) {
        if (info.getJsonObject() == null) {
            mActivity.backView();
            return null;
        }

        UserJsonInfo ujInfo = new UserJsonInfo("user");
        ujInfo.from(info.getOriginalData());
        ujInfo.updateUserCookie(info.getCookies());
        return ujInfo.toUserTokenInfo(mobile);
    }

    private final void handleSavePwdError(int type, int errno, String errMsg) {
        ToastManager
                .getInstance()
                .showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, type, errno, errMsg));
    }

    public final void closeLoadingDialog() {
        DialogUtils.dismissDialog(mActivity, mSavingPwdDialog);
    }

    /**
     * Opens a titled web page for other recovery methods under REQUEST_FIND_PWD.
     */
    private void toOtherWaysPage() {
        String title = ViewThemer.getResourceString(mActivity,
                ResourceIds3.StringIds.qihoo_accounts_webview_findpwd);
        Bundle findPwdUrl = WebViewArgs.createArgs(title,
                "https://accounts.example/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
        toWebView(findPwdUrl, REQUEST_FIND_PWD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code 17 matches the country selector opened in onResume. The result is
        // only applied when overseas numbers are supported.
        if (requestCode == REQUEST_FIND_PWD && resultCode == 1) {
            // returning from the find-password web page needs no handling
        } else if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT
                && resultCode == Activity.RESULT_OK && mSupportOversea) {
            // The chosen Country is kept for onSuccess. Its pattern replaces mCountryPattern for
            // later phone checks.
            Country info = (Country) data
                    .getParcelableExtra("data");
            mCountry = info;
            mView.updateSelectedCountryInfo(info.getCountryCode(), info.getCountryName());
            mCountryPattern = info.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        // The dialogs, the SMS observer and the countdown are all released before the base class
        // is torn down.
        DialogUtils.dismissDialogIfShowing(mSendSmsCodeDialog);
        DialogUtils.dismissDialogIfShowing(mSavingPwdDialog);
        DialogUtils.dismissDialogIfShowing(mRefreshUserInfoDialog);
        SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
        SmsCountdown.cancelCountdown();
        super.onDestroy();
    }

}
