/*
 * Email registration screen: it reads an email address, a password and, once the server has
 * supplied one, a captcha answer, then starts a RegisterTask whose outcome goes to a listener
 * object built with this view. setArguments decides whether the email-activation path is used.
 * When activation is off, the first onLayout requests a captcha. The registering and
 * captchaRequested flags block repeat requests until their static setters reset them. The public
 * static methods at the end expose private fields and steps to code outside the class.
 */
package com.qihoo360.accounts.ui.v;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.IdRes;
import unnamed.StringRes;
import unnamed.CaptchaTask;
import unnamed.RegisterTask;
import unnamed.RegisterCallback;
import unnamed.RegisterListener;
import unnamed.CaptchaInfo;
import unnamed.RegisterError;
import unnamed.RequestManager;
import unnamed.UiUtils;
import unnamed.LoadingDialog;
import unnamed.TimeoutListener;
import unnamed.BaseRegisterView;
import unnamed.AutoLoginHelper;
import unnamed.AccountSelectedCallback;
import unnamed.EmailSelectedListener;
import unnamed.EmailRegisterListener;
import unnamed.EmailCaptchaListener;
import unnamed.EmailTimeoutListener;
import unnamed.EmailAccountKeyListener;
import unnamed.EmailPasswordKeyListener;
import unnamed.EmailPreDrawListener;
import unnamed.EmailAccountTouchListener;
import unnamed.EmailPasswordTouchListener;
import unnamed.EmailPasswordWatcher;
import unnamed.EmailCaptchaWatcher;

public class RegisterEmailView extends BaseRegisterView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = "ACCOUNT."
            + RegisterEmailView.class.getSimpleName();

    private Context context;

    /**
     * True from the moment a register request is sent; doRegister ignores clicks while it is set,
     * and within this class only setRegistering can clear it.
     */
    private boolean registering;
    /**
     * Set by requestCaptcha so that no further captcha request is made until setCaptchaRequested
     * resets it.
     */
    private boolean captchaRequested;
    /**
     * Non-null only after showCaptcha has decoded an image; doRegister then reads and checks the
     * captcha answer and may send this captcha's ticket.
     */
    private CaptchaInfo captchaInfo;
    /**
     * Selects registerNeedActiveEmail over register in doRegister; setArguments can clear it, and
     * when it is clear the first layout requests a captcha.
     */
    private boolean activeEmailRequired = true;
    /**
     * Starts true and changes only through onCheckedChanged, so registering is allowed if the box
     * is never toggled.
     */
    private boolean licenseAccepted = true;
    /**
     * Limits the captcha check in onLayout to the first layout pass.
     */
    private boolean layoutDone = false;

    /**
     * 是否从注册过来
     */
    private boolean fromRegist = false;

    private LoadingDialog loadingDialog;
    private Dialog errorDialog;

    private EditText passwordEdit;
    private Button showPasswordButton;
    private TextView phoneButton;
    private CheckBox licenseCheckBox;
    private Button deletePasswordButton;

    private View captchaLayout;
    private ImageView captchaImage;
    private EditText captchaEdit;
    private Button deleteCaptchaButton;

    private QAccountEditText accountEdit;

    /**
     * Static, so the show/hide choice is shared by every instance of this class and outlives any
     * one view; initViews applies it to each new view.
     */
    private static Boolean showPasswordFlag = false;

    /**
     * The listener objects below are built with this view when it is constructed and are attached
     * to widgets or tasks in initViews and doRegister.
     */
    private final AccountSelectedCallback accountSelectedCallback = new EmailSelectedListener(this);

    private final TimeoutListener timeoutListener = new EmailTimeoutListener(this);

    private final View.OnKeyListener accountKeyListener =
            new EmailAccountKeyListener(this);

    public RegisterEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final View.OnKeyListener passwordKeyListener =
            new EmailPasswordKeyListener(this);

    private final RegisterListener registerListener = new EmailRegisterListener(this);

    private final RegisterCallback captchaCallback = new EmailCaptchaListener(this);

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so initViews runs here and must come before the
        // watcher setup, which uses passwordEdit and captchaEdit.
        super.onFinishInflate();
        initViews();
        addPasswordWatcher();
        addCaptchaWatcher();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutDone) {
            // setArguments must run before the first layout for a cleared activeEmailRequired to
            // trigger this request, since layoutDone stops any later check.
            if (!activeEmailRequired) {
                requestCaptcha();
            }
            layoutDone = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.register_email_click) {
            doRegister();
        } else if (id == IdRes.register_email_show_password) {
            // Flipping the static flag affects every instance; the cursor is then placed after the
            // last character.
            showPasswordFlag = !showPasswordFlag;
            updatePasswordVisibility();
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        } else if (id == IdRes.register_email_delete_password) {
            // Clearing the field, focusing it and opening the keyboard lets the user retype at
            // once.
            passwordEdit.setText(null);
            UiUtils.setViewFocus(passwordEdit);
            UiUtils.displaySoftInput(context, passwordEdit);
        } else if (id == IdRes.register_email_delete_captcha_btn) {
            captchaEdit.setText(null);
        } else if (id == IdRes.register_email_captcha_imageView) {
            requestCaptcha();
        } else if (id == IdRes.register_email_license) {
            UiUtils.toLinsenceWebView(context);
        } else if (id == IdRes.register_phone_button) {
            // With fromRegist set, goBack returns to the previous view; otherwise the SMS view
            // opens with arguments from RegisterDownSmsView.generateArgs(true).
            if (!fromRegist) {
                Bundle args = RegisterDownSmsView.generateArgs(true);
                showView("regist_down_sms", args);
            } else {
                goBack();
            }
        } else if (id == IdRes.add_accounts_dialog_error_title_icon) {
            closeErrorDialog();
        } else if (id == IdRes.add_accounts_dialog_error_cancel_btn) {
            closeErrorDialog();
        } else if (id == IdRes.add_accounts_dialog_error_ok_btn) {
            // The error dialog's OK button leads to the login view with an auto-login bundle of
            // the trimmed account and the untrimmed password.
            closeErrorDialog();
            showView("login_view",
                                    AutoLoginHelper.generateAutoLoginBundle(accountEdit.getText()
                            .toString().trim(),
                            passwordEdit.getText().toString()));
        }
    }

    private void initViews() {
        context = getContext();
        passwordEdit = (EditText) this.findViewById(IdRes.register_email_password);
        passwordEdit.setOnKeyListener(passwordKeyListener);

        this.findViewById(IdRes.register_email_click).setOnClickListener(this);

        phoneButton = (TextView) this.findViewById(IdRes.register_phone_button);
        phoneButton.setOnClickListener(this);

        showPasswordButton = (Button) this.findViewById(IdRes.register_email_show_password);
        showPasswordButton.setOnClickListener(this);

        deletePasswordButton = (Button) this
                .findViewById(IdRes.register_email_delete_password);
        deletePasswordButton.setOnClickListener(this);

        captchaLayout = this.findViewById(IdRes.register_email_captcha_layout);

        captchaEdit = (EditText) this.findViewById(IdRes.register_email_captcha_text);
        // The captcha field shares the password field's key listener.
        captchaEdit.setOnKeyListener(passwordKeyListener);

        captchaImage = (ImageView) this.findViewById(IdRes.register_email_captcha_imageView);
        captchaImage.setOnClickListener(this);

        deleteCaptchaButton = (Button) this
                .findViewById(IdRes.register_email_delete_captcha_btn);
        deleteCaptchaButton.setOnClickListener(this);

        this.findViewById(IdRes.register_email_license).setOnClickListener(this);
        licenseCheckBox = (CheckBox) this
                .findViewById(IdRes.register_email_auto_read_lisence);
        licenseCheckBox.setOnCheckedChangeListener(this);

        // Applies the static show/hide flag so a new view matches the last choice.
        updatePasswordVisibility();

        RelativeLayout accLayout =
                (RelativeLayout) findViewById(IdRes.qihoo_accounts_reg_email_account_layout);
        accountEdit = (QAccountEditText) findViewById(IdRes.register_qaet_account);

        accLayout.setOnKeyListener(accountKeyListener);
        // The pre-draw listener is registered on the account layout's tree observer, so it runs
        // before each draw of that tree.
        accLayout.getViewTreeObserver()
                .addOnPreDrawListener(new EmailPreDrawListener(this, accLayout));

        accountEdit.setHintText(StringRes.qihoo_accounts_register_email_account_hint);
        accountEdit.setTextColor(getResources().getColor(ColorRes.qihoo_accounts_black));
        accountEdit.setSelectedCallback(accountSelectedCallback);

        RelativeLayout passwordLayout =
                (RelativeLayout) findViewById(IdRes.qihoo_accounts_reg_email_psw_layout);
        accLayout.setOnTouchListener(new EmailAccountTouchListener(this));
        passwordLayout.setOnTouchListener(new EmailPasswordTouchListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton bv, boolean checked) {
        int id = bv.getId();
        if (id == IdRes.register_email_auto_read_lisence) {
            licenseAccepted = checked;
        }
    }

    private void updatePasswordVisibility() {
        if (showPasswordFlag) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            showPasswordButton.setText(StringRes.qihoo_accounts_hide_password);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordButton.setText(StringRes.qihoo_accounts_show_password);
        }
    }

    private void addPasswordWatcher() {
        passwordEdit.addTextChangedListener(new EmailPasswordWatcher(this));
    }

    private void addCaptchaWatcher() {
        captchaEdit.addTextChangedListener(new EmailCaptchaWatcher(this));
    }

    private final void doRegister() {
        // The license check comes first: without acceptance nothing is validated or sent and the
        // keyboard is not hidden.
        if (!licenseAccepted) {
            UiUtils.showErrorToast(context, 2, 10002, 201010, "");
            return;
        }

        UiUtils.hideSoftInput(context, accountEdit);
        UiUtils.hideSoftInput(context, passwordEdit);

        // While a request is in flight, a further click only hides the keyboard.
        if (!this.registering) {
            String username = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // The answer is read only once a captcha is shown, and the ticket is sent only with a
            // non-empty answer; otherwise both stay empty strings.
            String answer = "";
            if (captchaInfo != null) {
                answer = captchaEdit.getText().toString();
            }

            String ticket = "";
            if (captchaInfo != null && !TextUtils.isEmpty(answer)) {
                ticket = captchaInfo.ticket;
            }

            // Each failed check returns before registering is set, so the user can correct the
            // field and click again.
            if (!UiUtils.isEmailValid(context, username)) {
                return;
            }

            if (!UiUtils.isPasswordValid(context, password)) {
                return;
            }

            if (captchaInfo != null) {
                if (!UiUtils.isCaptchaValid(context, answer)) {
                    return;
                }
            }

            // Set before the dialog and task start so that a click during the request is ignored.
            this.registering = true;

            loadingDialog = UiUtils.showDoingDialog(context, 2);
            loadingDialog.setTimeoutListener(timeoutListener);

            RegisterTask task = new RegisterTask(context.getApplicationContext(),
                    RequestManager.getInstance(), context.getMainLooper(),
                    registerListener);
            // Example: with default arguments (add_email_type 65280) activeEmailRequired stays
            // true, so registerNeedActiveEmail is called.
            if (activeEmailRequired) {
                task.registerNeedActiveEmail(username, password, ticket, answer);
            } else {
                task.register(username, password, ticket, answer);
            }
        }
    }

    private final void saveEmailAndActivate() {
        // The email and password are stored before the activation view opens and are wiped again
        // in closeDialogsOnDestroy.
        UiUtils.setEmailName(context, accountEdit.getText().toString());
        UiUtils.setEmailPwd(context, passwordEdit.getText().toString());
        showView("regist_email_active", null);
    }

    private final void onRegisterError(RegisterError error) {
        notifyRegisterError(error);
    }

    private final void showRegisterError(int resultCode, int errCode, String errMessage) {
        String account = errMessage;
        // Code 1037 is rewritten to 201014 and shown in a dialog carrying the typed email, whose
        // buttons are handled in onClick; any other code shows a toast with errMessage.
        if (errCode == 1037) {
            errCode = 201014;
            account = accountEdit.getText().toString();
            errorDialog = UiUtils.showErrorDialog(context, this, 2, resultCode, 201014, account);
        } else {
            UiUtils.showErrorToast(context, 2, resultCode, errCode, account);
        }
        // Both branches report the failure, with the rewritten code and account in the 1037 case.
        notifyRegisterFailure(resultCode, errCode, account);
    }

    private final void requestCaptcha() {
        // Only the first call sends a request; later calls, including taps on the captcha image,
        // do nothing until captchaRequested is reset.
        if (!captchaRequested) {
            captchaRequested = true;
            CaptchaTask captchaTask = new CaptchaTask(context.getApplicationContext(),
                    RequestManager.getInstance(), context.getMainLooper(), captchaCallback);
            captchaTask.getCaptcha();
        }
    }

    /**
     * The captcha is kept and the layout shown only once the image decodes. If decoding fails,
     * the previous captcha state stays as it was.
     */
    private final void showCaptcha(CaptchaInfo info) {
        byte[] bytes = info.imageData;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // decodeByteArray returns null for bytes it cannot decode.
            if (bitmap == null) {
                return;
            }
            captchaInfo = info;

            captchaLayout.setVisibility(View.VISIBLE);

            // The image is capped at the show-password button's size at the time of this call, and
            // FIT_XY stretches it to fill.
            bitmap.setDensity(240);
            captchaImage.setImageBitmap(bitmap);
            captchaImage.setAdjustViewBounds(true);
            captchaImage.setMaxHeight(showPasswordButton.getHeight());
            captchaImage.setMaxWidth(showPasswordButton.getWidth());
            captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (Throwable e) {
        }
    }

    private final void showCaptchaError(int code) {
        UiUtils.showErrorToast(context, 1, 10002, 201011, "");
    }

    public final void closeDialogsOnDestroy() {
        // Dismisses both dialogs and wipes the email name and password saved by
        // saveEmailAndActivate.
        UiUtils.closeDialogsOnDestroy(loadingDialog);
        UiUtils.closeDialogsOnDestroy(errorDialog);
        UiUtils.setEmailName(context, "");
        UiUtils.setEmailPwd(context, "");
    }

    @Override
    public final void closeLoadingDialog() {
        UiUtils.closeDialogsOnCallback(context, loadingDialog);
    }

    private final void closeErrorDialog() {
        UiUtils.closeDialogsOnCallback(context, errorDialog);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Example: the default 65280 is 0xFF00, whose low byte is zero, so activation stays
        // required; 0x0001 would turn it off. A null bundle fails at this read.
        int type = args.getInt("add_email_type", 65280);
        // any flag in the low byte turns off the email activation step
        if ((type & 0x000000FF) != 0) {
            activeEmailRequired = false;
        }

        // Uses the key written by generateArgs; it decides whether the phone button goes back or
        // opens the SMS view.
        fromRegist = args.getBoolean("_quc_subpage_email_from_regist",
                false);
    }

    /**
     * The static methods from here on give other classes access to private fields and steps; each
     * setter returns the value it stores.
     */
    public static QAccountEditText getAccountEdit(RegisterEmailView view) {
        return view.accountEdit;
    }

    public static Button getDeletePasswordButton(RegisterEmailView view) {
        return view.deletePasswordButton;
    }

    public static EditText getPasswordEdit(RegisterEmailView view) {
        return view.passwordEdit;
    }

    public static EditText getCaptchaEdit(RegisterEmailView view) {
        return view.captchaEdit;
    }

    public static Button getDeleteCaptchaButton(RegisterEmailView view) {
        return view.deleteCaptchaButton;
    }

    public static void showRegisterErrorFor(RegisterEmailView view, int resultCode, int errCode, String errMessage) {
        view.showRegisterError(resultCode, errCode, errMessage);
    }

    public static void showCaptchaFor(RegisterEmailView view, CaptchaInfo info) {
        view.showCaptcha(info);
    }

    public static void onRegisterErrorFor(RegisterEmailView view, RegisterError error) {
        view.onRegisterError(error);
    }

    public static boolean setRegistering(RegisterEmailView view, boolean value) {
        view.registering = value;
        return value;
    }

    public static Context getContextOf(RegisterEmailView view) {
        return view.context;
    }

    public static boolean setCaptchaRequested(RegisterEmailView view, boolean value) {
        view.captchaRequested = value;
        return value;
    }

    public static void showCaptchaErrorFor(RegisterEmailView view, int code) {
        view.showCaptchaError(code);
    }

    public static void requestCaptchaFor(RegisterEmailView view) {
        view.requestCaptcha();
    }

    public static void saveEmailAndActivateFor(RegisterEmailView view) {
        view.saveEmailAndActivate();
    }

    public static void submitRegister(RegisterEmailView view) {
        view.doRegister();
    }

    /**
     * 生成带参数的Bundle
     */
    public static Bundle generateArgs(boolean fromRegist) {
        Bundle args = new Bundle();
        args.putBoolean("_quc_subpage_email_from_regist", fromRegist);
        return args;
    }
}
