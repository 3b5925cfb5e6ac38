/*
 * Drives the SMS-code phone login screen. onCreate reads options from the arguments, falling back
 * to defaults. It may prefill the last SMS-login phone and country, apply an auto-login prefill,
 * and send an SMS code at once. onResume wires the country picker and the send-code and login
 * buttons. Sending validates the phone against mCountryPattern, and any shown captcha, before
 * calling SmsCodeSender, whose replies arrive in mListener. Login validates the agreement, phone,
 * captcha and SMS code before calling LoginHandler, and a success passes through
 * LoginResultInterceptor back into onSuccess or onError. Three pending flags keep at most one
 * send, login or captcha request running at a time.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.ClickCallback;
import unnamed.AccountValidator;
import unnamed.CodeValidator;
import unnamed.CountryIndexEntry;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.AccountActivityHelper;
import unnamed.LoginCallback;
import unnamed.LoginHandler;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;
import unnamed.SmsCodeCallback;
import unnamed.SmsCodeObserver;
import unnamed.SmsCodeSender;
import unnamed.SmsCountdown;
import unnamed.TimeoutDialog;
import unnamed.PhoneLoginView;
import unnamed.TokenInfo;
import unnamed.ToastManager;

public class SmsPhoneLoginPresenter extends BasePresenter<PhoneLoginView> implements
        LoginResultInterceptor.LoginResultListener {

    public static final String KEY_AUTO_LOGIN = "_quc_subpage_auto_login";
    public static final String KEY_AUTO_LOGIN_ACCOUNT = "_quc_subpage_auto_login_account";
    public static final String KEY_AUTO_LOGIN_COUNTRY = "_quc_subpage_auto_login_country";

    private static final String TAG = "SmsPhoneLoginPresenter";

    private String mCountryCode;
    private String mPhone;
    /**
     * Holds the full number (country code plus phone) of the last send request. When the number
     * changes, mVt is reset so an old vt is not reused for a different number.
     */
    private String mOldMobile = "";//之前请求短信的手机号
    /**
     * Holds the vt from the last successful send. While it is non-null and the number is
     * unchanged, a resend uses the vt overload instead of the captcha overload.
     */
    private String mVt;
    /**
     * A non-null value means a captcha was fetched and shown. Sending and login then read and
     * validate the captcha field and pass its id.
     */
    private CaptchaInfo mCaptcha = null;
    //回调接口
    private IAccountListener mAccountListener;

    private boolean mSendSmsCodePending = false;
    private TimeoutDialog mSendSmsCodeDialog;
    private SmsCodeSender mDownSmsLoginSendSmsCode;
    private LoginResultInterceptor mLoginResultInterceptor;
    private String mHeadType;
    private String mSecType;
    private String mUserInfoFields;

    private SmsCodeObserver mInboxContentObserver;
    private boolean mSupportOversea;
    private Country mCountry;
    /**
     * This default (optional whitespace, then 11 digits) is replaced by the chosen country's
     * pattern. Both validatePhone calls use it.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";
    private PhoneLastLoginSaver mPhoneLastLoginSaver;
    @Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

        try {
            // Any failure here, such as a wrong type, leaves the listener null. onSuccess and
            // handleLoginError then use their default handling.
            mAccountListener = (IAccountListener) saveInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        // These three values are passed unchanged to loginBySmsCode. The defaults apply when a key
        // is missing or empty.
        mHeadType = saveInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        mSecType = saveInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }

        mUserInfoFields = saveInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mSupportOversea = saveInstanceState.getBoolean("support_oversea_type", false);

        mView.showCountrySelectView(mSupportOversea);
        mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
        // The prefill applies only when the caller asks for it and the last saved platform is
        // "SMS", which onSuccess writes.
        final boolean isLastLogin = saveInstanceState.getBoolean("show_last_account")
                && "SMS".equals(new LastLoginPlatformSaver(mActivity).getData());
        if (isLastLogin) {
            CountryIndexEntry entry = mPhoneLastLoginSaver.getData();
            Country country = entry.getCountry();
            mCountry = country;
            String phoneNumber = entry.getLetter();
            // mCountry is taken even when the saved phone is empty, but the pattern and view
            // change only when both country and phone are present.
            if (country != null && !TextUtils.isEmpty(phoneNumber)) {
                mCountryPattern = country.getPattern();
                mView.setLastLoginPhoneNumber(country.getCountryCode(), country.getCountryName(), phoneNumber);
            }
        }

		// Runs after the last-login prefill, so an auto-login account or country overrides it. Any
		// exception in this block is swallowed.
		try {
			String _quc_subpage_auto_login_account = saveInstanceState
					.getString(SmsPhoneLoginPresenter.KEY_AUTO_LOGIN_ACCOUNT);
            Country country = (Country) saveInstanceState.getParcelable(SmsPhoneLoginPresenter.KEY_AUTO_LOGIN_COUNTRY);
			boolean _quc_subpage_auto_login = saveInstanceState
					.getBoolean(SmsPhoneLoginPresenter.KEY_AUTO_LOGIN, false);
			if (!TextUtils.isEmpty(_quc_subpage_auto_login_account)) {
				mView.setPhoneNumber(_quc_subpage_auto_login_account);
			}
            if (country != null) {
                mCountry = country;;//更新手机号码正则
                mCountryPattern = country.getPattern();
                // This is the only place before doCommandLogin that sets mCountryCode.
                mCountryCode = mCountry.getCountryCode();
                mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
            }
			// The automatic send reads the number back from the view, which was just filled in
			// above.
			if (_quc_subpage_auto_login && !TextUtils.isEmpty(_quc_subpage_auto_login_account)) {
				doCommandSendSmsCode();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		// The handlers are set again on every resume.
		mView.setCountryAction(new ClickCallback() {
			@Override
			public void call() {
				// The chosen country comes back through onActivityResult under this request code.
				showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
			}
		});
		mView.setSendSmsListener(new ClickCallback() {
			@Override
			public void call() {
				doCommandSendSmsCode();
			}
		});

		mView.setLoginListener(new ClickCallback() {
			@Override
			public void call() {
				doCommandLogin();
			}
		});
	}

	/**
	 * 获取下发校验码的回调
	 */
    private final SmsCodeCallback mListener = new SmsCodeCallback() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo responseObj) {
            // Each callback clears the pending flag and closes the dialog first, so the send
            // button works again whatever the outcome.
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ViewThemer.getResourceString(
                            mActivity, ResourceIds2.StringIds.qihoo_accounts_toast_sms_send_success));
            mVt = responseObj.vt;
            // Clearing the captcha means the next send or login will not ask for captcha input.
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int eType, int errorCode, String errorMsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Network errors only toast. Any other error also fetches a fresh captcha.
            if (!ErrorMessageHelper.isNetworkError(errorCode)) {
                //如果出现错误需要验证码，则显示
                doCommandCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity,
                    eType, errorCode, errorMsg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity,
                    ResourceIds2.StringIds.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity,
                    ResourceIds2.StringIds.qihoo_accounts_login_error_captcha));
        }
    };

    private void startSmsCountDownAndFill() {
        // The previous observer is removed before a new one is registered, so repeated sends do
        // not stack observers. An intercepted code is written into the SMS code field.
        SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
        mInboxContentObserver = SmsCountdown.registerSmsObserver(mActivity,
                new SmsCodeObserver.SmsCodeListener() {
                    public void fillSmsCode(String smsCode) {
                        mView.fillSmsCode(smsCode);
                    }
                });
        mView.showSendSmsCountDown120s();
    }

    private final TimeoutDialog.TimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.TimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // A timeout frees the send button even though the request's reply may still arrive
            // later and run mListener.
            mSendSmsCodePending = false;
            dialog.dismiss();
        }

    };

	private void doCommandSendSmsCode() {
		AccountActivityHelper.hideKeyboard(mActivity);
		if (!mSendSmsCodePending) {
			String phone = mView.getPhoneNumber();
			if (AccountValidator.validatePhone(mActivity, phone,mCountryPattern)) {
				String captcha = "";
				// The captcha text is read only when a captcha is shown. Its id is sent only when
				// that text is non-empty, and validateCaptcha must pass before anything is sent.
				if (mCaptcha != null) {
					captcha = mView.getCaptcha();
				}
				String captchaID = "";
				if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
					captchaID = mCaptcha.captchaId;
				}

				if (mCaptcha == null
						|| CodeValidator.validateCaptcha(mActivity, captcha)) {
					mSendSmsCodePending = true;
					mSendSmsCodeDialog = DoingDialogHelper.getInstance()
							.showDoingDialog(mActivity, 5,
									mSendSmsCodeTimeOutListener);
					// The sender is built once, on first use, and reused for every later send.
					if (mDownSmsLoginSendSmsCode == null) {
						mDownSmsLoginSendSmsCode = new SmsCodeSender.Builder(mActivity)
								.setConfig(AppConfig2.getInstance())
								.setCondition("0").setSmsScene("0")
								.setCallback(mListener).build();
					}
                    String mobile = mView.getCountryCode() + phone;
                    // For example, after a successful send, editing the phone or switching country
                    // changes the mobile string. mVt is then cleared and the request goes through
                    // the captcha overload, while a resend to the same number reuses vt.
                    if (!mobile.equals(mOldMobile)) {
                        mOldMobile = mobile;
                        mVt = null;
                    }
                    if (null != mVt) {
                        mDownSmsLoginSendSmsCode.sendSmsCode(mobile,mVt);
                    }else {
                        mDownSmsLoginSendSmsCode.sendSmsCode(mobile,captchaID, captcha);
                    }
				}
			}
		}
	}

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissDialog(mActivity, mSendSmsCodeDialog);
    }

	private TimeoutDialog mLoginDialog = null;
    private boolean mLoginPending = false;
	@Override
	public void showLoading() {
		mLoginPending = true;
		mLoginDialog = DoingDialogHelper.getInstance().showDoingDialog(
				mActivity, 1,
				mLoginTimeoutListener);
	}

	/**
	 * Dialog显示时限，防止服务器无响应时，界面一直显示。
	 */
	private final TimeoutDialog.TimeoutListener mLoginTimeoutListener = new TimeoutDialog.TimeoutListener() {

		@Override
		public void onTimeout(Dialog dialog) {
            // Unlike the send timeout, this only clears the pending flag and leaves dismissal to
            // the dialog helper.
            mLoginPending = false;
		}
	};

    private void closeLoadingDialog() {
        DialogUtils.dismissDialog(mActivity, mLoginDialog);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        closeLoadingDialog();
    }

    @Override
    public void onSuccess(TokenInfo data) {
        // The saved phone and country, together with the "SMS" platform marker, feed the
        // last-login prefill in the next onCreate.
        if (mPhoneLastLoginSaver != null) {
            CountryIndexEntry entry = new CountryIndexEntry(mView.getPhoneNumber(), mCountry);
            mPhoneLastLoginSaver.saveData(entry);
        }
        new LastLoginPlatformSaver(mActivity).saveData("SMS");
        closeLoadingDialog();
        // The activity handles success unless a listener exists and returns true.
        if (mAccountListener == null || !mAccountListener.handleLoginSuccess(mActivity, data)) {
            mActivity.handleLoginSuccess(data);
        }
    }

    @Override
    public void onError(int eType, int errCode, String message, JSONObject data) {
        // If a captcha was in use, a fresh one is fetched before the error is reported.
        if (mCaptcha != null) {
            doCommandCaptcha();
        }
        handleLoginError(eType, errCode, message, data);
    }

    @Override
    public void onCancel(TokenInfo data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mCountry is always replaced, but the view and pattern follow the choice only when
        // oversea support is on. Results with other codes go to the interceptor once it exists.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            Country country = data.getParcelableExtra("data");
            mCountry = country;//更新手机号码正则
            if (mSupportOversea) {
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                mCountryPattern = country.getPattern();
            }
        } else if (mLoginResultInterceptor != null) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode,data);
        }
    }

    private boolean mCaptchaPending = false;

    private final void doCommandCaptcha() {
        // mCaptchaPending allows one fetch at a time. Both CaptchaCallback methods clear it.
        if (mActivity != null && !mCaptchaPending) {
            mCaptchaPending = true;
            CaptchaFetcher fetcher = new CaptchaFetcher(mActivity, AppConfig2.getInstance(),
                    mCaptchaListener);
            fetcher.fetchCaptcha();
        }
    }

    private final void handleCaptchaSuccess(CaptchaInfo response) {
        // mCaptcha is set before decoding, so the catch below can reset it.
        mCaptcha = response;
        final byte[] data = response.data;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Any decode failure, including a null bitmap, is reported and clears mCaptcha.
            bitMap.setDensity(240);
            // Tapping the captcha image fetches a new one through the same pending-guarded path.
            mView.showCaptcha(bitMap, new ClickCallback() {

                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            mCaptcha = null;
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_dialog_error_bad_data));
        }
    }

    private final void handleCaptchaError(int errorCode) {

        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageHelper.getErrorMessage(mActivity,
                        10002, errorCode, ""));
    }

    private void handleLoginError(int eType, int errCode, String message, JSONObject data) {
        // A listener that returns true consumes the error and suppresses the toast.
        if (mAccountListener == null || !mAccountListener.handleLoginError(eType, errCode, message)) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageHelper.getErrorMessage(mActivity, eType, errCode, message));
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

    private final LoginCallback mLoginListener = new LoginCallback() {

        @Override
        public void onLoginSuccess(TokenInfo data) {
            mLoginPending = false;
            // The user id is built from the values captured in doCommandLogin, not from the view's
            // current contents.
            data.userId = mCountryCode + mPhone;
            // The interceptor is created once and reports back through this class's
            // LoginResultListener methods, such as onSuccess and onError.
            if (mLoginResultInterceptor == null) {
                mLoginResultInterceptor = new LoginResultInterceptor(mActivity,
                        SmsPhoneLoginPresenter.this);
            }
            mLoginResultInterceptor.dealLoginResult(data);
        }

        @Override
        public void onLoginNeedEmailActive(String userId, String message) {
        }

        @Override
        public void onLoginNeedCaptcha() {
            // The user must enter the newly fetched captcha and tap login again.
            mLoginPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
        }

        @Override
        public void onLoginNeedDynamicPwd(int eType, String requestId, JSONObject data) {
        }

        @Override
        public void onLoginWrongCaptcha() {
            mLoginPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity,
                    ResourceIds2.StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginError(int eType, int errCode, String message, JSONObject data) {
            mLoginPending = false;
            closeLoadingDialog();
            handleLoginError(eType, errCode, message, data);
        }


    };

    private void doCommandLogin() {
        AccountActivityHelper.hideKeyboard(mActivity);
        // Checks run in order: pending, agreement checkbox, phone pattern, captcha (only if
        // shown), then SMS code. The first failing check stops the attempt.
        if (!mLoginPending) {
            if (!mView.isProtocolChecked()) {
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity,
                                10002,
                                201010, ""));
            } else {
                // Stored in fields so that onLoginSuccess can build the user id from the submitted
                // number.
                mCountryCode = mView.getCountryCode();
                mPhone = mView.getPhoneNumber();
                if (AccountValidator.validatePhone(mActivity, mPhone, mCountryPattern)) {
                    String captcha = "";
                    if (mCaptcha != null) {
                        captcha = mView.getCaptcha();
                    }
                    String captchaID = "";
                    if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
                        captchaID = mCaptcha.captchaId;
                    }
                    if (mCaptcha == null || CodeValidator.validateCaptcha(mActivity, captcha)) {
                        String smsCode = mView.getSmsCode();
                        if (CodeValidator.validateSmsCode(mActivity, smsCode)) {
                            showLoading();
                            // A new handler is created for each attempt, and mLoginListener
                            // receives its result.
                            LoginHandler handler = new LoginHandler(mActivity, AppConfig2.getInstance(), mLoginListener);

                            handler.loginBySmsCode(mCountryCode + mPhone, smsCode, captchaID, captcha,
                                    mHeadType,
                                    mSecType,
                                    mUserInfoFields);

                        }
                    }
                }
            }
        }
    }

    /**
     * Produces the keys onCreate reads. The flag is always true, so the receiving screen sends an
     * SMS code as soon as the account is non-empty.
     */
    public static Bundle generateAutoLoginBundle(String macct, Country country) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AUTO_LOGIN_ACCOUNT, macct);
        bundle.putParcelable(KEY_AUTO_LOGIN_COUNTRY, country);
        bundle.putBoolean(KEY_AUTO_LOGIN, true);
        return bundle;
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed, the SMS observer is removed and the countdown is cancelled,
        // so nothing calls back into a destroyed screen.
        DialogUtils.dismissDialogIfShowing(mSendSmsCodeDialog);
        DialogUtils.dismissDialogIfShowing(mLoginDialog);
        SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
        SmsCountdown.cancelCountdown();
        super.onDestroy();
    }

}
