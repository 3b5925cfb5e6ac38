/*
 * Drives the mobile-number registration screen by wiring view clicks to three asynchronous
 * requests: sending an SMS code, fetching a captcha and registering. Sending validates the phone,
 * adds a captcha answer when a captcha is active, and reuses a verify token for the same number;
 * its callbacks start the countdown and inbox autofill on success, or fetch a captcha on failure.
 * Registering validates every field, runs a weak-password check, then submits country code plus
 * phone, password and SMS code. Pending flags drop repeat taps while a request runs, and each
 * dialog timeout clears its flag. On success the login platform and phone entry are saved before
 * the listener or the activity handles the token.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;

import unnamed.AccountValidator;
import unnamed.BasePresenter;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.CodeValidator;
import unnamed.CountryIndexEntry;
import unnamed.CountryPrefs;
import unnamed.ClickCallback;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.EmailRegisterView;
import unnamed.ErrorDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.AppConfig2;
import unnamed.AccountActivityHelper;
import unnamed.PasswordChecker;
import unnamed.PasswordValidator;
import unnamed.RegisterCallback;
import unnamed.ResourceIds3;
import unnamed.ViewThemer;
import unnamed.ResultCallback;
import unnamed.SmsCodeCallback;
import unnamed.SmsCodeObserver;
import unnamed.SmsCodeSender;
import unnamed.SmsCountdown;
import unnamed.ToastManager;
import unnamed.TimeoutDialog;
import unnamed.TokenInfo;

public class MobileRegisterPresenter extends BasePresenter<EmailRegisterView> {

	private static final String TAG = "MobileRegister";

	/**
	 * Phone and country code captured when register is tapped; the success callback joins them
	 * into the token's user id, so they must still hold the submitted values.
	 */
	private String mPhone;

	private String mCountryCode;

	/**
	 * Passed unchanged to the register request together with mUserInfoFields; onCreate gives both
	 * a default when the arguments carry none.
	 */
	private String mHeadType;

	private String mUserInfoFields;

	private boolean mSupportOversea;

	/**
	 * Inbox observer that fills the SMS code field; it is replaced on each successful send and
	 * unregistered in onDestroy.
	 */
	private SmsCodeObserver mInboxContentObserver;

	/**
	 * True from the start of a send request until a sender callback or the dialog timeout clears
	 * it; send taps are ignored while it is true.
	 */
	private boolean mSendSmsCodePending = false;
	private SmsCodeSender mDownSmsLoginSendSmsCode;

	/**
	 * Non-null means a captcha is active and its answer must be entered before sending; cleared
	 * after a successful send and when the image cannot be decoded.
	 */
	private CaptchaInfo mCaptcha = null;
	/**
	 * Guards against overlapping captcha fetches; both captcha callbacks reset it.
	 */
	private boolean mCaptchaPending = false;

	// verify token returned by the last successful sms send, reused while the mobile is unchanged
	private String mVt = null;
	/**
	 * Country code plus phone of the last send attempt; a different number drops mVt, so that send
	 * goes through the captcha path.
	 */
	private String mOldMobile = "";

	/**
	 * True while a register attempt, including its weak-password check, is running; every register
	 * outcome and the dialog timeout clear it.
	 */
	private boolean mRegisterPending = false;

	private DownSmsRegister mRegister;

	private TimeoutDialog mSendSmsCodeDialog;
	private TimeoutDialog mRegistingDialog;

	private IAccountListener mAccountListener;

	private Bundle mJumpBundle;

	private PhoneLastLoginSaver mPhoneLastLoginSaver;
	/**
	 * Phone regex used by both send and register validation; starts as eleven digits with optional
	 * leading whitespace and is replaced by the pattern of the chosen country.
	 */
	private String mCountryPattern = "\\s*[0-9]{11}";

	private Dialog mRegErrorDialog;

	/**
	 * Null until a country is picked; handleRegError falls back to the default country in that
	 * case.
	 */
	private Country mCountry;

	/**
	 * Both flags are set from the arguments in onCreate; mIsNeedEmailRegister decides whether the
	 * email register link is shown.
	 */
	private boolean mIsComeFromEmailRegistPage = false;
	private boolean mIsNeedEmailRegister = true;

	/**
	 * Every value is read from the bundle without a null check, so the arguments must be present;
	 * they are kept as mJumpBundle for later navigation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJumpBundle = savedInstanceState;
		// A missing entry or one that is not an IAccountListener leaves the field null, and every
		// later use checks for null.
		try {
			mAccountListener = (IAccountListener) savedInstanceState
					.getSerializable("qihoo_account_callback_listener");
		} catch (Exception e) {
			//ignore exception
			mAccountListener = null;
		}

		mHeadType = savedInstanceState.getString("user_head_icon_size");
		if (TextUtils.isEmpty(mHeadType)) {
			mHeadType = "s"; //默认s头像
		}

		mUserInfoFields = savedInstanceState.getString("user_info_fields");
		if (TextUtils.isEmpty(mUserInfoFields)) {
			mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile"; //默认获取用户信息的字段
		}
		mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
		mSupportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
		mView.showCountrySelectView(mSupportOversea);

		// any flag in the low byte disables the email register link
		int add_type = savedInstanceState.getInt("add_email", 65280);
		// With the default 65280 (0xFF00) the low byte is zero and the link stays shown; a value
		// of 1 would hide it.
		if ((add_type & 0x00FF) != 0) {
			mIsNeedEmailRegister = false;
		}
		mIsComeFromEmailRegistPage = savedInstanceState.getBoolean("qihoo_account_register_sms_from_email", false);
	}

	/**
	 * Builds the arguments whose key onCreate reads back into mIsComeFromEmailRegistPage.
	 */
	public static Bundle generateArgs(boolean isComeFromEmailRegistPage) {
		Bundle args = new Bundle();
		args.putBoolean("qihoo_account_register_sms_from_email", isComeFromEmailRegistPage);
		return args;
	}

	/**
	 * Click handlers are set on each resume; the country picker result returns through
	 * onActivityResult under the request code used here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mView.setCountryAction(new ClickCallback() {
			@Override
			public void call() {
				showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
			}
		});
		mView.setSendSmsListener(new ClickCallback() {
			@Override
			public void call() {
				doCommandSendSmsCode();
			}
		});
		mView.setRegisterAction(new ClickCallback() {
			@Override
			public void call() {
				doRegister();
			}
		});

		mView.showEmailRegisterLink(mIsNeedEmailRegister, new ClickCallback() {
			@Override
			public void call() {
				// The email page receives the same arguments this presenter got in onCreate.
				showView("qihoo_account_email_register", mJumpBundle);
			}
		});
	}

	/**
	 * Clears the pending flag on timeout, so a new send can start even if the sender never calls
	 * back.
	 */
	private final TimeoutDialog.TimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.TimeoutListener() {
		@Override
		public void onTimeout(final Dialog dialog) {
			mSendSmsCodePending = false;
			dialog.dismiss();
		}
	};

	/**
	 * Validation stops at the first failure: phone, then the captcha answer, which is checked only
	 * while a captcha is active. The captcha id goes along only when an answer was typed. Example:
	 * after a successful send, tapping again with the same country code and number sends with mVt;
	 * changing either resets mVt and sends captcha id and answer instead.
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

		String captchaId = "";
		if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
			captchaId = mCaptcha.captchaId;
		}

		if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captcha)) {
			return;
		}

		// Set before the request so a second tap during the call is dropped.
		mSendSmsCodePending = true;
		mSendSmsCodeDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
				5, mSendSmsCodeTimeOutListener);

		// Built once and reused; every result arrives at mListener.
		if (mDownSmsLoginSendSmsCode == null) {
			mDownSmsLoginSendSmsCode = new SmsCodeSender.Builder(mActivity).setConfig(AppConfig2.getInstance())
					.setCondition("2").setSmsScene("2")
					.setCallback(mListener).build();
		}

		// The country code string from the view is prefixed as is, for example "+86" followed by
		// the typed digits.
		String fullPhone = mView.getCountryCode() + phoneNumber;

		if (!fullPhone.equals(mOldMobile)) {
			mOldMobile = fullPhone;
			mVt = null;
		}

		if (mVt != null) {
			mDownSmsLoginSendSmsCode.sendSmsCode(fullPhone, mVt);
		} else {
			mDownSmsLoginSendSmsCode.sendSmsCode(fullPhone, captchaId, captcha);
		}
	}

	private void startSmsCountDownAndFill() {
		// Dropping the earlier observer first keeps exactly one observer filling the code field
		// after repeated sends.
		SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
		mInboxContentObserver = SmsCountdown.registerSmsObserver(mActivity, new SmsCodeObserver.SmsCodeListener() {
			@Override
			public void fillSmsCode(final String smsCode) {
				mView.fillSmsCodeET(smsCode);
			}
		});
		mView.showSendSmsCountDown120s();
	}

	/**
	 * Each outcome first clears the pending flag and closes the send dialog.
	 */
	private final SmsCodeCallback mListener = new SmsCodeCallback() {

		@Override
		public void onSmsCodeSuccess(final DownSmsResultInfo downSmsResultInfo) {
			mSendSmsCodePending = false;
			closeSendSmsCodeDialog();
			ToastManager.getInstance().showToast(mActivity,
					ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_toast_sms_send_success));
			
			// Keeping vt lets the next send to the same number skip the captcha, so the used
			// captcha is dropped.
			mVt = downSmsResultInfo.vt;
			mCaptcha = null;
			startSmsCountDownAndFill();
		}

		@Override
		public void onSmsCodeError(final int errorType, final int errorCode, final String errorMsg) {
			mSendSmsCodePending = false;
			closeSendSmsCodeDialog();

			// Non-network errors also request a new captcha before the error is shown; network
			// errors leave the current captcha as it was.
			if (!ErrorMessageHelper.isNetworkError(errorCode)) {
				doCommandCaptcha();
			}

			handleRegError(errorType, errorCode, errorMsg);
		}

		@Override
		public void onSmsCodeNeedCaptcha() {
			mSendSmsCodePending = false;
			closeSendSmsCodeDialog();
			ToastManager.getInstance().showToast(mActivity,
					ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_toast_captcha_prompt));
			doCommandCaptcha();
		}

		@Override
		public void onSmsCodeWrongCaptcha() {
			mSendSmsCodePending = false;
			closeSendSmsCodeDialog();
			doCommandCaptcha();

			String errorMsg = ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_login_error_captcha);
			ToastManager.getInstance().showToast(mActivity, errorMsg);
		}
	};

	private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {
		@Override
		public void onCaptchaSuccess(final CaptchaInfo capInfo) {
			mCaptchaPending = false;
			handleCaptchaSuccess(capInfo);
		}

		@Override
		public void onCaptchaError(final int errorCode) {
			mCaptchaPending = false;
			handleCaptchaError(errorCode);
		}
	};

	/**
	 * Starts at most one fetch at a time; the result arrives at mCaptchaListener.
	 */
	private final void doCommandCaptcha() {
		if (mCaptchaPending) {
			return;
		}
		mCaptchaPending = true;

		final CaptchaFetcher task = new CaptchaFetcher(mActivity, AppConfig2.getInstance(), mCaptchaListener);
		task.fetchCaptcha();
	}

	private final void handleCaptchaSuccess(final CaptchaInfo capInfo) {
		// mCaptcha is set before decoding; a failed decode clears it again, so no answer is required
		// for an image that is not shown.
		this.mCaptcha = capInfo;

		final byte[] imgData = capInfo.data;
		try {
			final BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bfOptions.inSampleSize = 1;
			// decodeByteArray returns null for data it cannot decode. setDensity would then throw,
			// and the catch below reports it, so no image is shown.
			final Bitmap captchaImage = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, bfOptions);
			captchaImage.setDensity(240);
			// Tapping the image requests a new captcha.
			mView.showCaptcha(captchaImage, new ClickCallback() {
				@Override
				public void call() {
					doCommandCaptcha();
				}
			});
		} catch (final Throwable t) {
			this.mCaptcha = null;
			ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_dialog_error_bad_data));
		}
	}

	/**
	 * A failed fetch only shows a toast and leaves mCaptcha as it was.
	 */
	private final void handleCaptchaError(final int errorCode) {
		String errorMsg = ErrorMessageHelper.getErrorMessage(mActivity,
				10002, errorCode, "");
		ToastManager.getInstance().showToast(mActivity, errorMsg);
	}

	private void closeSendSmsCodeDialog() {
		DialogUtils.dismissDialog(mActivity, mSendSmsCodeDialog);
	}

	/**
	 * Checks run in order: protocol box, phone, captcha (only when visible and active), SMS code,
	 * password; the first failure returns without a request. After that the pending flag is set, a
	 * progress dialog shows, and the weak-password check calls doRealRegister on success.
	 */
	private void doRegister() {
		AccountActivityHelper.hideKeyboard(mActivity);

		if (mRegisterPending) {
			return;
		}

		if (!mView.isProtocolChecked()) {
			ToastManager.getInstance().showToast(mActivity,
					ErrorMessageHelper.getErrorMessage(mActivity, 10002,
							201010, ""));
			return;
		}

		// Stored in fields so the success callback builds the user id from what was submitted.
		mCountryCode = mView.getCountryCode();
		mPhone = mView.getPhoneNumber();
		if (!AccountValidator.validatePhone(mActivity, mPhone, mCountryPattern)) {
			return;
		}

		if (mView.isCaptchaVisiable()) {
			String inputCaptchaCode = "";
			if (mCaptcha != null) {
				inputCaptchaCode = mView.getCaptcha();
			}
			if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, inputCaptchaCode)) {
				return;
			}
		}

		String inputSmsCode = mView.getSmsCode();
		if (!CodeValidator.validateSmsCode(mActivity, inputSmsCode)) {
			return;
		}

		String inputPwd = mView.getNewPassword();
		if (!PasswordValidator.validatePassword(mActivity, inputPwd)) {
			return;
		}

		mRegisterPending = true;
		mRegistingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
				2, mDialogTimeoutListener);

		final PasswordChecker passwordChecker =
				new PasswordChecker(mActivity, AppConfig2.getInstance(), new ResultCallback() {
					@Override
					public void onSuccess() {
						// 密码检测通过
						doRealRegister();
					}

					@Override
					public void onError(final int errorType, final int errorCode, final String errorMsg) {
						// A failed password check clears the pending state and dialog, so the user
						// can correct the input and try again.
						mRegisterPending = false;
						closeLoadingDialog();
						ToastManager.getInstance().showToast(mActivity,
								ErrorMessageHelper.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
					}
				});
		passwordChecker.checkWeakPwd(mView.getPhoneNumber(), mView.getNewPassword());
	}

	/**
	 * Sends country code plus phone as one account, reading password and SMS code from the view
	 * again, together with the head type and fields set in onCreate.
	 */
	private void doRealRegister() {
		if (mRegister == null) {
			mRegister = new DownSmsRegister(mActivity, AppConfig2.getInstance(), mRegisterListener);
		}
		if (mRegister != null) {
			mRegister.register(mCountryCode + mPhone, mView.getNewPassword(),
					mView.getSmsCode(), mHeadType, mUserInfoFields);
		}
	}

	/**
	 * Every outcome clears the pending flag and closes the register dialog.
	 */
	private final RegisterCallback mRegisterListener = new RegisterCallback() {

		@Override
		public void onRegSuccess(final TokenInfo tokenInfo) {
			mRegisterPending = false;
			tokenInfo.userId = mCountryCode + mPhone;
			closeLoadingDialog();

			// Decided by the country code in the view: "+86" records default_360, any other code
			// records PhonePwd.
			if (mView.getCountryCode().equals("+86")) {
				new LastLoginPlatformSaver(mActivity).saveData("default_360");
			} else {
				new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
			}

			if (mPhoneLastLoginSaver != null) {
				mPhoneLastLoginSaver.saveData(new CountryIndexEntry(mView.getPhoneNumber(), mCountry));
			}

			// A listener returning true takes over the success; otherwise the activity handles the
			// token.
			if (mAccountListener != null) {
				if (mAccountListener.handleRegisterSuccess(mActivity, tokenInfo)) {
					return;
				}
			}
			mActivity.handleRegisterSuccess(tokenInfo);
		}

		@Override
		public void onRegError(final int errorType, final int errorCode, final String errorMsg) {
			mRegisterPending = false;
			closeLoadingDialog();
			ToastManager.getInstance().showToast(mActivity,
					ErrorMessageHelper.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
			if (mAccountListener != null) {
				if (mAccountListener.handleRegisterError(errorType, errorCode, errorMsg)) {
					return;
				}
			}
		}

		@Override
		public void onRegNeedCaptcha() {
			mRegisterPending = false;
			closeLoadingDialog();
		}

		@Override
		public void onRegWrongCaptcha(final int errorType, final int errorCode, final String errorMsg) {
			mRegisterPending = false;
			closeLoadingDialog();
		}
	};

	/**
	 * Shows a dialog offering a switch to SMS login for one error code and a toast for every other
	 * code.
	 */
	private void handleRegError(int errorType, int errorCode, final String errorMsg) {
		// 1106: the mobile number is already registered
		if (errorCode == 1106) {
			String msg = mView.getCountryCode() + mView.getPhoneNumber();

			CharSequence tips = getRegisterExistErrorMessage(msg);

			mRegErrorDialog = ErrorDialogHelper.getInstance().createErrorDialogWithTitle(mActivity,
					new ErrorDialogHelper.ErrorClickListener() {
						@Override
						public void onClick(final Dialog dialog, final int id) {
							if (id == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel
									|| id == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_close) {
								dialog.dismiss();
							} else if (id == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok) {
								DialogUtils.dismissDialog(mActivity, mRegErrorDialog);
								// Falls back to the default country so the login page always gets
								// a country together with the number.
								if (mCountry == null) {
									mCountry = CountryPrefs.getDefaultCountry(mActivity);
								}
								Bundle data = SmsPhoneLoginPresenter.generateAutoLoginBundle(mView.getPhoneNumber(), mCountry);
								// Merged into the arguments from onCreate so the login page also
								// keeps this screen's options.
								mJumpBundle.putAll(data);
								showView("qihoo_account_sms_phone_login_view", mJumpBundle,true);
							}
						}
					}, 2, errorType, 201013, tips);
		} else {
			ToastManager.getInstance().showToast(mActivity,
					ErrorMessageHelper.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
		}
	}

	/**
	 * Builds the message from the first string, the number in the view's account color, then two
	 * closing strings. The span covers the whole number: for "+86" plus eleven digits it runs from
	 * 0 to 14.
	 */
	private CharSequence getRegisterExistErrorMessage(final String phoneNumberAndAreaCode) {
		SpannableString spanned = new SpannableString(phoneNumberAndAreaCode);
		spanned.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()),
				0, phoneNumberAndAreaCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(ViewThemer.getResourceString(mActivity,
				ResourceIds3.StringIds.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
		ssb.append(spanned);
		ssb.append(ViewThemer.getResourceString(mActivity,
				ResourceIds3.StringIds.qihoo_accounts_dialog_error_reg_message_default_last));
		ssb.append(ViewThemer.getResourceString(mActivity,
				ResourceIds3.StringIds.qihoo_accounts_dialog_error_reg_message_prompt_last));
		return ssb;
	}

	private final void closeLoadingDialog() {
		DialogUtils.dismissDialog(mActivity, mRegistingDialog);
	}

	/**
	 * On timeout the register pending flag is cleared, so register can be tapped again.
	 */
	private final TimeoutDialog.TimeoutListener mDialogTimeoutListener = new TimeoutDialog.TimeoutListener() {
		@Override
		public void onTimeout(final Dialog dialog) {
			dialog.dismiss();
			mRegisterPending = false;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful country-select result changes the country, its display and the phone
		// regex both validations use.
		if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT&&resultCode == Activity.RESULT_OK){
			Country country = (Country)data.getParcelableExtra("data");
			mCountry = country;
			mView.updateSelectedCountryInfo(country.getCountryCode(),country.getCountryName());
			mCountryPattern = country.getPattern();
		}

	}

	@Override
	public void onDestroy() {
		DialogUtils.dismissDialogIfShowing(mSendSmsCodeDialog);
		DialogUtils.dismissDialogIfShowing(mRegistingDialog);
		SmsCountdown.unregisterSmsObserver(mActivity, mInboxContentObserver);
		SmsCountdown.cancelCountdown();
		DialogUtils.dismissDialogIfShowing(mRegErrorDialog);
		super.onDestroy();
	}

}
