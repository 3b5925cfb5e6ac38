/*
 * Runs the email sign-up screen: it reads its options from the jump bundle, wires the view's
 * buttons, and checks the protocol box, email, optional captcha and password before any network
 * call. A weak-password check runs first and only on its success does a RegisterHandler send the
 * registration, whose outcome comes back through mRegListener. mRegisterPending blocks repeat
 * submits from the moment the loading dialog opens until a password, registration or timeout
 * callback clears it. Captcha images are fetched only when the server asks for one or after a
 * failed attempt, and mCaptcha decides whether later submits must include captcha text.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import unnamed.ResourceIds3;
import unnamed.AccountValidator;
import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.ClickCallback;
import unnamed.CodeValidator;
import unnamed.DialogUtils;
import unnamed.TimeoutDialog;
import unnamed.DoingDialogHelper;
import unnamed.ErrorDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.AccountActivityHelper;
import unnamed.ResultCallback;
import unnamed.PasswordChecker;
import unnamed.PasswordValidator;
import unnamed.RegisterHandler;
import unnamed.RegisterView;
import unnamed.ViewThemer;
import unnamed.SessionStore;
import unnamed.ToastManager;
import unnamed.TokenInfo;

public class EmailRegisterPresenter extends BasePresenter<RegisterView> {

    private static final String TAG = "EmailRegister";

    private IAccountListener mAccountListener;
    private TimeoutDialog mRegistingDialog;
    private Dialog mRegErrorDialog;

    private Bundle mJumpBundle;

    /**
     * When true, registration goes through registerByEmail and success leads to the activation
     * view; when false, plain register is called instead.
     */
    private boolean mIsNeedActiveEmail = true;
    private boolean mIsComeFromPhoneRegist = false;

    @Override
    public void onCreate(Bundle jumpBundle) {
        super.onCreate(jumpBundle);

        mJumpBundle = jumpBundle;

        try {
            // A missing key gives null, and a value of the wrong type throws on the cast and is
            // caught, so the listener is null in both cases and every use below checks for null.
            mAccountListener = (IAccountListener) jumpBundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        // Only the low byte matters: the default 0xFF00 gives 0xFF00 & 0xFF = 0, so activation
        // stays required, while for example 0x0001 gives 1 and turns it off.
        int addEmailType = jumpBundle.getInt("add_email_type", 0xFF00);
        if ((addEmailType & 0xFF) != 0) {
            mIsNeedActiveEmail = false;
        }

        mIsComeFromPhoneRegist = jumpBundle.getBoolean("qihoo_account_register_email_from_sms", false);
    }

    /**
     * Builds the bundle whose flag onCreate reads back under the same key.
     */
    public static Bundle generateArgs(boolean isComeFromPhoneRegist) {
        Bundle args = new Bundle();
        args.putBoolean("qihoo_account_register_email_from_sms", isComeFromPhoneRegist);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click handlers are set again on every resume, so each return to the screen rebinds
        // them to this presenter.
        mView.setRegisterAction(new ClickCallback() {
            @Override
            public void call() {
                doRegister();
            }
        });
        mView.setMobileRegisterAction(new ClickCallback() {
            @Override
            public void call() {
                showView("qihoo_account_mobile_register", mJumpBundle);
            }
        });
    }

    /**
     * Non-null once a captcha image was shown; from then on doRegister requires and sends captcha
     * text with this captcha's id.
     */
    private CaptchaInfo mCaptcha = null;
    private boolean mCaptchaPending = false;

    private final void doCommandCaptcha() {
        // Only one fetch runs at a time; both callbacks in mCaptchaListener reset the flag, so a
        // failed fetch does not block later ones.
        if (!mCaptchaPending) {
            mCaptchaPending = true;
            CaptchaFetcher captchaFetcher = new CaptchaFetcher(mActivity, AppConfig2.getInstance(), mCaptchaListener);
            captchaFetcher.fetchCaptcha();
        }
    }

    private final CaptchaCallback mCaptchaListener = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaInfo captchaInfo) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captchaInfo);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }

    };

    /**
     * The decoded image is given a density of 160 * 3 / 2 = 240, so it is scaled as a high-density
     * bitmap. If decoding fails, decodeByteArray returns null and setDensity throws; the catch
     * then clears mCaptcha so the next submit is not asked for a captcha that was never shown.
     */
    private final void handleCaptchaSuccess(CaptchaInfo captchaInfo) {
        mCaptcha = captchaInfo;
        byte[] data = captchaInfo.data;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT * 3 / 2);
            // Tapping the captcha image fetches a new one through the same pending guard.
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

    private final void handleCaptchaError(int errorCode) {
        ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, 10002, errorCode, ""));
    }

    /**
     * On timeout the dialog closes and the pending flag is cleared so the user can submit again.
     */
    private final TimeoutDialog.TimeoutListener mDialogTimeoutListener = new TimeoutDialog.TimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();

            mRegisterPending = false;
        }
    };

    private boolean mRegisterPending = false;

    /**
     * The keyboard is hidden even when a request is already pending; after that, any failed check
     * returns before the pending flag is set, so validation errors never lock the button.
     */
    private void doRegister() {
        AccountActivityHelper.hideKeyboard(mActivity);
        if (mRegisterPending) return;

        boolean isChecked = mView.isProtocolChecked();
        if (!isChecked) {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, 10002,
                    201010, ""));
            return;
        }

        final String account = mView.getEmail();
        if (!AccountValidator.validateEmail(mActivity, account)) return;

        // With no captcha shown, both text and id are empty; with a captcha, the id is sent only
        // if the user typed something.
        String captcha;
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        } else {
            captcha = "";
        }
        String captchaId = mCaptcha != null && !TextUtils.isEmpty(captcha) ? mCaptcha.captchaId : "";

        if (mCaptcha != null && !CodeValidator.validateCaptcha(mActivity, captcha)) {
            return;
        }

        final String captchaId_ = captchaId;
        final String captcha_ = captcha;
        final String password = mView.getNewPassword();
        if (!PasswordValidator.validatePassword(mActivity, password)) {
            return;
        }

        // Set only after every local check passed; each password and registration callback clears
        // it again.
        mRegisterPending = true;

        mRegistingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity, 2,
                mDialogTimeoutListener);

        // Registration starts only after the weak-password check succeeds. On that path the
        // pending flag and loading dialog stay active until mRegListener answers, while a check
        // error clears both here.
        PasswordChecker passwordChecker = new PasswordChecker(mActivity, AppConfig2.getInstance(), new ResultCallback() {
            @Override
            public void onSuccess() {
                RegisterHandler registerHandler = new RegisterHandler(mActivity, AppConfig2.getInstance(), mRegListener);
                if (mIsNeedActiveEmail) {
                    registerHandler.registerByEmail(account, password, captchaId_, captcha_);
                } else {
                    registerHandler.register(account, password, captchaId_, captcha_);
                }
            }

            @Override
            public void onError(int errType, int errCode, String message) {
                mRegisterPending = false;

                closeLoadingDialog();

                ToastManager.getInstance().showToast(
                        mActivity,
                        ErrorMessageHelper.getErrorMessage(mActivity, errType, errCode, message));
            }
        });

        passwordChecker.checkWeakPwd(account, password);
    }

    /**
     * Every callback first clears the pending flag and closes the loading dialog, except the URL
     * success, which does so after storing the URL.
     */
    private final IEmailRegisterListener mRegListener = new IEmailRegisterListener() {
        @Override
        public void onRegSuccess(TokenInfo tokenInfo) {
            mRegisterPending = false;

            LastLoginPlatformSaver platformSaver = new LastLoginPlatformSaver(mActivity);
            platformSaver.saveData("default_360");

            closeLoadingDialog();
            // A registered listener that returns true takes over the success handling; otherwise
            // the activity handles the token.
            if (mAccountListener != null && mAccountListener.handleRegisterSuccess(mActivity, tokenInfo)) {

            } else {
                mActivity.handleRegisterSuccess(tokenInfo);
            }
        }

        @Override
        public void onRegError(int errType, int errCode, String message) {
            mRegisterPending = false;

            closeLoadingDialog();

            // A new captcha is fetched after any failure that is not a network error, because the
            // old one may no longer be accepted.
            if (!ErrorMessageHelper.isNetworkError(errCode)) {
                doCommandCaptcha();
            }

            handleRegError(errType, errCode, message);
        }

        @Override
        public void onRegNeedCaptcha() {
            mRegisterPending = false;

            closeLoadingDialog();

            doCommandCaptcha();
        }

        @Override
        public void onRegWrongCaptcha(int errType, int errCode, String message) {
            mRegisterPending = false;

            closeLoadingDialog();

            doCommandCaptcha();
            // A new captcha is always fetched; a toast appears only when the server sent a
            // message.
            if (TextUtils.isEmpty(message)) return;

            ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, errType, errCode, message));

        }

        @Override
        public void onRegSuccess(String emailLoginUrl) {
            if (TextUtils.isEmpty(emailLoginUrl)) {
                String email = mView.getEmail();
                emailLoginUrl = "http://mail." + email.substring(email.indexOf("@") + 1, email.length());
            }
            // This URL is stored in slot one; registerActiveEmail stores the email and password in
            // slots two and three before the activation view opens.
            SessionStore.setSlotOne(mActivity, emailLoginUrl);

            mRegisterPending = false;

            closeLoadingDialog();
            registerActiveEmail();
        }

    };

    private final void handleRegError(int errType, int errCode, String message) {
        // Code 1037 shows a dialog instead of a toast, and errCode is rewritten to 201014 before
        // the listener at the end sees it.
        if (errCode == 1037) {
            errCode = 201014;
            CharSequence sequence = getRegisterExistErrorMessage(mView.getEmail());
            mRegErrorDialog = ErrorDialogHelper.getInstance().createErrorDialogWithTitle(
                    mActivity,
                    new ErrorDialogHelper.ErrorClickListener() {
                        @Override
                        public void onClick(Dialog errorDialog, int command) {
                            if (command == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_cancel || command == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_close) {
                                errorDialog.dismiss();
                            } else if (command == ResourceIds3.DialogButtonIds.qihoo_accounts_dialog_ok) {
                                // OK closes the dialog and opens the login view with the entered
                                // email and password prefilled. These values are also merged into
                                // mJumpBundle so later views keep them.
                                DialogUtils.dismissDialog(mActivity, mRegErrorDialog);
                                Bundle bundle = QihooAccountLoginPresenter.generateAutoLoginBundle(mView.getEmail(), mView.getNewPassword());
                                mJumpBundle.putAll(bundle);
                                showView("qihoo_account_login_view", bundle, true);
                            }
                        }
                    },
                    2,
                    errType,
                    201014,
                    sequence);
        } else {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, errType, errCode, message));
        }

        // The listener is told about every error after the UI has already reacted; its return
        // value changes nothing, since both branches end the method.
        if (mAccountListener != null && mAccountListener.handleRegisterError(errType, errCode, message)) {
            return;
        } else {
        }
    }

    /**
     * Builds the message as the first resource text, then the account in the view's highlight
     * color across its full length, then the two closing resource texts.
     */
    private CharSequence getRegisterExistErrorMessage(String accountName) {
        SpannableString accountString = new SpannableString(accountName);
        accountString.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0, accountName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_dialog_error_reg_email_message_default_first));
        sb.append(accountString);
        sb.append(ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_dialog_error_reg_message_default_last));
        sb.append(ViewThemer.getResourceString(mActivity, ResourceIds3.StringIds.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return sb;
    }

    /**
     * Email and password are saved before navigating so the activation view can read them; that
     * view gets a null bundle.
     */
    private final void registerActiveEmail() {
        SessionStore.setSlotTwo(mActivity, mView.getEmail());
        SessionStore.setSlotThree(mActivity, mView.getNewPassword());
        showView("qihoo_account_register_email_active", null);
    }

    private final void closeLoadingDialog() {
        DialogUtils.dismissDialog(mActivity, mRegistingDialog);
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed if they are still showing, so none outlives the screen.
        DialogUtils.dismissDialogIfShowing(mRegistingDialog);
        DialogUtils.dismissDialogIfShowing(mRegErrorDialog);
        super.onDestroy();
    }
}
