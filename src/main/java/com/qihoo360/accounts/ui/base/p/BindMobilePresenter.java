/*
 * Drives a screen that binds a phone number to the signed-in account, wiring the view's send-code,
 * bind and country buttons to network calls. Sending a code first asks the server whether the
 * number can be bound, which may lead to a forced-bind confirmation. It then requests an SMS code
 * and falls back to an image captcha when the server asks for one. Binding posts the number, SMS
 * code, force flag and stored vt with the Q/T cookies read in onCreate, then refreshes the user
 * info with the returned cookies and exits the activity with the account. Pending flags drop
 * repeated taps and are cleared by callbacks and progress-dialog timeouts.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.model.Country;

import java.util.HashMap;

import unnamed.AccountActivityHelper;
import unnamed.AccountValidator;
import unnamed.ClickCallback;
import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.BindMobileView;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.CodeValidator;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.ResourceIds;
import unnamed.ResourceIds3;
import unnamed.ResourceIds2;
import unnamed.RpcCallback;
import unnamed.SmsCodeCallback;
import unnamed.SmsCodeObserver;
import unnamed.SmsCodeSender;
import unnamed.SmsCountdown;
import unnamed.TimeoutDialog;
import unnamed.ToastManager;
import unnamed.TokenInfo;
import unnamed.TokenRefreshCallback;
import unnamed.UserInfoRefresher;
import unnamed.ViewThemer;

public class BindMobilePresenter extends BasePresenter<BindMobileView> {

    /**
     * Values of the "status" field in the bindMobileCheck reply; any other value is reported to
     * the user as bad data.
     */
    private static final int STATUS_MOBILE_UNREGISTER = 0;// 手机号未注册可用
    private static final int STATUS_MOBILE_EXIST_CANNOT_UNBIND = 1;// 手机号已注册，不可解绑
    private static final int STATUS_MOBILE_EXIST_CAN_UNBIND = 2;// 手机号已注册，可解绑

    /**
     * 强制绑定参数false值
     */
    private static final int VALUE_FORCE_BIND_NO = 0;

    /**
     * 强制绑定参数true值
     */
    private static final int VALUE_FORCE_BIND_YES = 1;

    private static final String TAG = "BindMobilePresenter";

    /**
     * True while a number check or SMS send is in flight, so repeated taps return early; every SMS
     * callback, both check callbacks and the progress-dialog timeout clear it.
     */
    private boolean mSendSmsCodePending = false;

    /**
     * Non-null once a captcha image has been decoded and shown; while set, the typed captcha is
     * validated before sending and sent with its id. It is cleared after a successful send or when
     * the image cannot be decoded.
     */
    private CaptchaInfo mCaptcha = null;

    private boolean mCaptchaPending = false;

    /**
     * Token from a successful SMS send; while set, further sends pass it instead of captcha
     * values. It is reset whenever a different number is checked or sent.
     */
    private String mSendCodeVt = null;

    /**
     * 强制绑定,0: 不是,1: 强制绑定当前手机和账号
     */
    private int mForceBind = VALUE_FORCE_BIND_NO;

    /**
     * Progress dialog and vt for the bind request; mBindMobileVt comes only from the creation
     * bundle and is sent as "vt", separate from mSendCodeVt.
     */
    private TimeoutDialog mBindMobileDialog;
    private String mBindMobileVt;
    private boolean mBindMobilePending = false;

    /**
     * Default check: optional leading whitespace followed by exactly 11 digits. onActivityResult
     * swaps in the selected country's pattern when oversea support is on.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";

    // 当前选择区号
    private String mCountryCode;
    /**
     * Bare number read at bind time; the country code is kept apart and prepended when the request
     * is built.
     */
    private String mPhone;

    private BindMobileActionCallback mBindCallback;
    /**
     * Cookie map with keys "Q" and "T", built only when both saved values are non-empty; otherwise
     * it stays null. It is passed with every RPC request here.
     */
    private HashMap<String, String> mQT;

    /**
     * Kept so onDestroy can dismiss the forced-bind confirmation if it is still showing.
     */
    private Dialog mBindMobileErrorDialog;

    private TimeoutDialog mSendSmsCodeDialog;
    /**
     * Built once on first send and reused, so all SMS results arrive at mListener.
     */
    private SmsCodeSender mDownSmsLoginSendSmsCode;
    private SmsCodeObserver mInboxContentObserver;

    private boolean mSupportOversea;

    /**
     * Last number sent for checking, country code included, and whether its check allowed sending;
     * a repeat send for the same number with the flag true skips the server check.
     */
    private String mOldMobile = "";
    private boolean mIsCheckMobileSuccess = false;

    /**
     * Only clears the flag and dismisses; a reply arriving later still runs its callback, which
     * closes the dialog again.
     */
    private final TimeoutDialog.TimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.TimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each outcome first clears the pending flag and closes the progress dialog, so the send
     * button responds again whatever happened.
     */
    private final SmsCodeCallback mListener = new SmsCodeCallback() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            mSendSmsCodePending = false;

            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds2.StringIds.qihoo_accounts_toast_sms_send_success));
            mSendCodeVt = info.vt;
            // With a vt in hand the captcha is no longer needed, so later taps stop validating the
            // captcha field.
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int code, int subCode, String message) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Errors other than network failures also fetch a new captcha image before the message
            // is shown.
            if (!ErrorMessageHelper.isNetworkError(subCode))
                doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageHelper.getErrorMessage(mActivity, code, subCode, message));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds2.StringIds.qihoo_accounts_toast_captcha_prompt));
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
                            ResourceIds2.StringIds.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Clears the fetch guard before handling either outcome, so the refresh action on the image
     * can fetch again.
     */
    private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaInfo captchaInfo) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captchaInfo);
        }

        @Override
        public void onCaptchaError(int code) {
            mCaptchaPending = false;
            handleCaptchaError(code);
        }
    };

    private final TimeoutDialog.TimeoutListener mBindMobileTimeOutListener = new TimeoutDialog.TimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mBindMobilePending = false;
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bind callback, the bind vt and the Q/T cookies from the creation bundle; both
        // cookie values must be present to be used.
        mBindCallback = (BindMobileActionCallback) savedInstanceState
                .getSerializable("qihoo_account_bind_mobile_callback");
        mBindMobileVt = savedInstanceState.getString("qihoo_account_bind_mobile_vt");
        String q = savedInstanceState.getString("qihoo_account_q");
        String t = savedInstanceState.getString("qihoo_account_t");

        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", q);
            mQT.put("T", t);
        }

        mSupportOversea = savedInstanceState.getBoolean("support_oversea_type", false);

        // The country picker is shown only with oversea support, matching the condition in
        // onActivityResult.
        mView.showCountrySelectView(mSupportOversea);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Click listeners are installed again on each resume.
        mView.setSendSmsListener(new ClickCallback() {

            @Override
            public void call() {
                doCommandSendSmsCode();
            }

        });
        mView.setBindMobileListener(new ClickCallback() {

            @Override
            public void call() {
                doBindMobile();
            }

        });

        mView.setCountryAction(new ClickCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    /**
     * Stops on a pending send, a phone failing the current pattern, or, when a captcha is shown,
     * an invalid captcha; only then is the flag set and the progress dialog opened.
     */
    private void doCommandSendSmsCode() {
        AccountActivityHelper.hideKeyboard(mActivity);
        if (mSendSmsCodePending) {
            return;
        }

        String phone = mView.getPhoneNumber();
        if (!AccountValidator.validatePhone(mActivity, phone, mCountryPattern)) {
            return;
        }

        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captcha)) {
            return;
        }
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);

        // The code is prepended after validation, so the pattern only sees the bare number; for
        // example code "+1" and "5550100" become "+15550100".
        phone = mView.getCountryCode() + phone;

        checkPhoneNumber(phone);
    }

    /**
     * A number that passed its check is sent again directly; any other number goes to the server
     * check first.
     */
    private void checkPhoneNumber(final String mobile) {

        if (mobile.equals(mOldMobile) && mIsCheckMobileSuccess) {
            sendSmsCode(mobile);
        } else {
            // New number: forget its vt, force flag and check result before asking, so nothing
            // carries over from the previous number.
            mOldMobile = mobile;
            mSendCodeVt = null;

            mForceBind = VALUE_FORCE_BIND_NO;
            mIsCheckMobileSuccess = false;
            QucRpc rpc = new QucRpc(mActivity, AppConfig2.getInstance(), new RpcCallback() {

                @Override
                public void onRpcSuccess(RpcResponseInfo info) {

                    // The progress dialog is closed before acting on the status, so for status 0
                    // the SMS send runs with the pending flag cleared and no dialog shown.
                    mSendSmsCodePending = false;
                    closeSendSmsCodeDialog();

                    int status = info.getJsonObject().optInt("status");
                    switch (status) {

                        case STATUS_MOBILE_UNREGISTER:// 手机号未注册可用
                            // Marking success lets the next tap for this number skip the check and
                            // send directly.
                            mIsCheckMobileSuccess = true;
                            sendSmsCode(mobile);
                            break;
                        case STATUS_MOBILE_EXIST_CANNOT_UNBIND:// 手机号已注册，不可解绑
                            mIsCheckMobileSuccess = false;
                            ToastManager.getInstance().showToast(
                                    mActivity,
                                    ViewThemer.getResourceString(mActivity,
                                            ResourceIds2.StringIds.qihoo_accounts_toast_cannot_unbind));
                            break;
                        case STATUS_MOBILE_EXIST_CAN_UNBIND:// 手机号已注册，可解绑
                            // OK sets force bind to 1 and marks the check successful before
                            // sending, so the next bind asks for a forced bind. Close or cancel
                            // resets both, so the next tap checks again.
                            mBindMobileErrorDialog = ErrorDialogHelper.getInstance()
                                    .createBindMobileDialog(mActivity, new ErrorDialogHelper.ErrorClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog, int which) {
                                            if (which == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_close
                                                    || which == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel) {
                                                mForceBind = VALUE_FORCE_BIND_NO;
                                                mIsCheckMobileSuccess = false;
                                                dialog.dismiss();
                                            } else if (which == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok) {
                                                mForceBind = VALUE_FORCE_BIND_YES;
                                                mIsCheckMobileSuccess = true;
                                                dialog.dismiss();
                                                sendSmsCode(mobile);
                                            }

                                        }
                                    }, 11);
                            break;
                        default:
                            ToastManager
                                    .getInstance()
                                    .showToast(
                                            mActivity,
                                            ViewThemer
                                                    .getResourceString(
                                                            mActivity,
                                                            ResourceIds2.StringIds.qihoo_accounts_dialog_error_bad_data));
                    }
                }

                @Override
                public void onRpcError(int errno, int winErrno, String errmsg,
                        RpcResponseInfo responseInfo) {
                    mSendSmsCodePending = false;
                    closeSendSmsCodeDialog();
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageHelper.getErrorMessage(mActivity, errno, winErrno, errmsg));
                }

            });
            // Only the full mobile number is sent, with the Q/T cookie map for the signed-in
            // session.
            rpc.request("CommonAccount.bindMobileCheck", new HashMap<String, String>() {
                {
                    put("mobile", mobile);
                }
            }, mQT);
        }
    }

    /**
     * Chooses the credentials for the send: the stored vt if one exists, otherwise the captcha id
     * and text, which may both be empty.
     */
    private void sendSmsCode(String mobile) {

        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }

        String captchaId = "";
        // The captcha id goes out only with non-empty typed text; for example, an empty field
        // sends empty id and text.
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            captchaId = mCaptcha.captchaId;
        }

        if (mDownSmsLoginSendSmsCode == null) {
            SmsCodeSender.Builder builder = new SmsCodeSender.Builder(mActivity);
            mDownSmsLoginSendSmsCode = builder.setConfig(AppConfig2.getInstance())
                    .setCondition("0")
                    .setCallback(mListener)
                    .setSmsScene("5").build();
        }

        // Numbers compared ignoring case; a different number drops the old vt so it is not reused
        // for another phone.
        if (!mobile.equalsIgnoreCase(mOldMobile)) {
            mOldMobile = mobile;
            mSendCodeVt = null;
        }
        if (mSendCodeVt != null) {
            mDownSmsLoginSendSmsCode.sendSmsCode(mobile, mSendCodeVt);
        } else {
            mDownSmsLoginSendSmsCode.sendSmsCode(mobile, captchaId, captcha);
        }
    }

    /**
     * The old observer is removed first so only one inbox observer fills the SMS code field at a
     * time.
     */
    private void startSmsCountDownAndFill() {
        // 注册收件箱的监听器并开始倒计时
        SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
        mInboxContentObserver = SmsCountdown.registerSmsObserver(mActivity,
                new SmsCodeObserver.SmsCodeListener() {
                    @Override
                    public void fillSmsCode(String code) {
                        mView.fillSmsCodeET(code);
                    }
                });
        // The countdown starts only after a successful send.
        mView.showSendSmsCountDown120s();
    }

    /**
     * Allows one captcha fetch at a time; the flag is cleared by either captcha callback.
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }

        mCaptchaPending = true;
        CaptchaFetcher fetcher = new CaptchaFetcher(mActivity, AppConfig2.getInstance(),
                mCaptchaListener);
        fetcher.fetchCaptcha();
    }

    private final void handleCaptchaSuccess(CaptchaInfo captcha) {
        // Stored before decoding so later sends use its id; the catch resets it if the image
        // fails.
        mCaptcha = captcha;

        final byte[] b = captcha.data;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            // decodeByteArray returns null for undecodable bytes, so setDensity throws and the
            // catch shows the bad-data toast; null data fails on b.length the same way.
            Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length, opts);
            bmp.setDensity(240);
            // Tapping the image fetches a fresh captcha through the same guarded path.
            mView.showCaptcha(bmp, new ClickCallback() {

                @Override
                public void call() {
                    doCommandCaptcha();
                }

            });
        } catch (Throwable e) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(
                    mActivity,
                    ViewThemer.getResourceString(mActivity,
                            ResourceIds2.StringIds.qihoo_accounts_dialog_error_bad_data));
        }
    }

    /**
     * The captcha error goes in as the sub code, with a fixed main code and empty message, for the
     * shared message lookup.
     */
    private final void handleCaptchaError(int err) {
        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageHelper.getErrorMessage(mActivity, 10002, err,
                        ""));
    }

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissDialog(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Checks a pending bind, the phone against the current pattern, the captcha only when its
     * field is visible, then the SMS code; any failure returns before a request starts.
     */
    private void doBindMobile() {
        AccountActivityHelper.hideKeyboard(mActivity);
        if (mBindMobilePending) {
            return;
        }
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();
        if (!AccountValidator.validatePhone(mActivity, mPhone, mCountryPattern)) {
            return;
        }

        if (mView.isCaptchaVisiable()) {
            String captcha = "";
            if (mCaptcha != null) {
                captcha = mView.getCaptcha();
            }
            if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captcha)) {
                return;
            }
        }

        final String smsCode = mView.getSmsCode();
        if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
            return;
        }

        // Set before the request and cleared only by an error, the dialog timeout, or the end of
        // the user info refresh.
        mBindMobilePending = true;

        mBindMobileDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                11, mBindMobileTimeOutListener);

        // Built from the fields read on this tap, independently of mOldMobile from the send path.
        final String mobile = mCountryCode + mPhone;
        QucRpc rpc = new QucRpc(mActivity, AppConfig2.getInstance(), new RpcCallback() {

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // Success keeps the flag set and the dialog open; the response's Q and T cookies
                // go straight into the user info refresh.
                refreshUserInfo(mobile, info.getCookies().get("Q"),
                        info.getCookies().get("T"));
            }

            @Override
            public void onRpcError(int errno, int winErrno, String errmsg,
                    RpcResponseInfo responseInfo) {
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, errno, winErrno, errmsg));
            }

        });
        rpc.request("CommonAccount.bindMobile", new HashMap<String, String>() {
            {
                put("mobile", mobile);
                put("smscode", smsCode);
                // Whatever the last check left: 1 only after OK in the forced-bind dialog, else 0.
                put("force_bind", String.valueOf(mForceBind));
                put("vt", mBindMobileVt);
            }
        }, mQT);
    }

    private void closeBindMobileDialog() {
        DialogUtils.dismissDialog(mActivity, mBindMobileDialog);
    }

    /**
     * Refreshes account data with the new cookies; each callback outcome except the one-argument
     * invalid-QT handler ends the pending bind.
     */
    private void refreshUserInfo(final String mobile, final String q, final String t) {
        UserInfoRefresher refresher = new UserInfoRefresher(mActivity, AppConfig2.getInstance(), new TokenRefreshCallback() {

            @Override
            public void onRefreshSuccess(TokenInfo info) {
                mBindMobilePending = false;
                closeBindMobileDialog();
                if (mBindCallback != null) {
                    // The optional callback from the creation bundle hears of success before the
                    // activity exits.
                    mBindCallback.bindMobileSuccess(mActivity, info);
                }
                Intent data = mActivity.getIntent();
                Bundle args = new Bundle();
                // The refreshed account goes into the activity's own intent, which is returned
                // through existForBack.
                args.putParcelable("qihoo_account_user_info", info.toQihooAccount());
                data.putExtras(args);
                mActivity.existForBack(2834, data);
            }

            @Override
            public void onRefreshError(int errno, int winErrno, String errmsg) {
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, errno, winErrno, errmsg));
            }

            @Override
            public void onInvalidQT(String qt) {

            }

            @Override
            public void onInvalidQT(int errno, int winErrno, String errmsg) {
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, errno, winErrno, errmsg));
            }
        });
        refresher.refresh(mobile, q, t);
    }

    /**
     * A country result is applied only with oversea support on; it updates the shown code and name
     * and replaces the phone pattern for later checks.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && result == Activity.RESULT_OK && mSupportOversea) {
            Country c = (Country) data.getParcelableExtra("data");
            mView.updateSelectedCountryInfo(c.getCountryCode(), c.getCountryName());
            mCountryPattern = c.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        // Closes all three dialogs, removes the inbox observer and stops the countdown before the
        // base cleanup runs.
        DialogUtils.dismissDialogIfShowing(mSendSmsCodeDialog);
        DialogUtils.dismissDialogIfShowing(mBindMobileDialog);
        DialogUtils.dismissDialogIfShowing(mBindMobileErrorDialog);
        SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
        SmsCountdown.cancelCountdown();
        super.onDestroy();
    }
}
