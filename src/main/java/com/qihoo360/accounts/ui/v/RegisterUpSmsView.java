/*
 * SMS registration screen where the user only chooses a password. doRegister checks the license
 * box and the password, then sends the password through an SmsRegisterTask whose outcome goes to a
 * listener built with this view. A registering flag blocks repeat submissions until setRegistering
 * resets it. Error code 1037 is handled apart from other failures: the phone number and password
 * are stored, and a dialog is shown whose buttons are handled in onClick. Static methods at the
 * end expose fields and private steps to other classes.
 */
package com.qihoo360.accounts.ui.v;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.IdRes;
import unnamed.StringRes;
import unnamed.SmsRegisterTask;
import unnamed.SmsRegisterListener;
import unnamed.RegisterError;
import unnamed.RequestManager;
import unnamed.UiUtils;
import unnamed.LoadingDialog;
import unnamed.TimeoutListener;
import unnamed.BaseRegisterView;
import unnamed.SmsPasswordKeyListener;
import unnamed.SmsTimeoutListener;
import unnamed.SmsPasswordTouchListener;
import unnamed.SmsPasswordWatcher;
import unnamed.SmsRegisterListenerImpl;

public class RegisterUpSmsView extends BaseRegisterView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Context context;

    private EditText passwordEdit;
    private Button showPasswordButton;
    private Button deletePasswordButton;
    private CheckBox licenseCheckBox;
    private TextView passwordTipView;
    private TextView freeRegisterView;

    private Dialog errorDialog;

    private LoadingDialog loadingDialog;

    /**
     * Static, so the show/hide choice is shared by all instances of this view and applied to new
     * ones in initViews; it is a separate field from the email view's flag.
     */
    private static Boolean showPasswordFlag = false;

    /**
     * Starts true and changes only through onCheckedChanged.
     */
    private boolean licenseAccepted = true;
    /**
     * True once a request is sent; only setRegistering clears it, so clicks in between just hide
     * the keyboard.
     */
    private boolean registering;

    private final View.OnKeyListener passwordKeyListener =
            new SmsPasswordKeyListener(this);

    private final TimeoutListener timeoutListener = new SmsTimeoutListener(this);

    private final SmsRegisterListener registerListener
            = new SmsRegisterListenerImpl(this);

    public RegisterUpSmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run before addPasswordWatcher, which uses passwordEdit.
        initViews();
        addPasswordWatcher();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.register_up_sms_click) {
            doRegister();
        } else if (id == IdRes.register_up_sms_delete_password) {
            passwordEdit.setText(null);
            UiUtils.setViewFocus(passwordEdit);
            UiUtils.displaySoftInput(context, passwordEdit);
        } else if (id == IdRes.register_up_sms_show_password) {
            // Toggling changes the shared static flag; the cursor is then put after the last
            // character.
            showPasswordFlag = !showPasswordFlag;
            updatePasswordVisibility();
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        } else if (id == IdRes.register_up_sms_license) {
            UiUtils.toLinsenceWebView(context);
        } else if (id == IdRes.register_up_sms_free_register) {
            // Free registration opens the SMS view with no arguments.
            showView("regist_down_sms", null);
        } else if (id == IdRes.add_accounts_dialog_error_title_icon) {
            closeErrorDialog();
        } else if (id == IdRes.add_accounts_dialog_error_cancel_btn) {
            closeErrorDialog();
        } else if (id == IdRes.add_accounts_dialog_error_ok_btn) {
            closeErrorDialog();
            // Goes to the login view through switchView with no arguments.
            switchView("login_view", null, true);
        }
    }

    private void initViews() {
        context = getContext();
        passwordTipView = (TextView) this.findViewById(IdRes.register_password_tip);

        String first = getResources().getString(
                StringRes.qihoo_accounts_register_up_sms_tips_first);
        String light = getResources().getString(
                StringRes.qihoo_accounts_register_up_sms_tips);
        String last = getResources().getString(
                StringRes.qihoo_accounts_register_up_sms_tips_last);

        // The middle string is coloured green: with first 5 characters long and light 3, the span
        // covers indices 5 to 8. SPAN_EXCLUSIVE_INCLUSIVE gives the colour to text inserted at the
        // span's end but not to text inserted at its start.
        String tip = first + light + last;
        SpannableStringBuilder sp = new SpannableStringBuilder(tip);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(
                ColorRes.qihoo_accounts_green)),
                first.length(), first.length() + light.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        passwordTipView.setText(sp);

        passwordEdit = (EditText) this.findViewById(IdRes.register_up_sms_password_text);
        passwordEdit.setOnKeyListener(passwordKeyListener);

        this.findViewById(IdRes.register_up_sms_click)
                .setOnClickListener(this);

        showPasswordButton = (Button) this.findViewById(IdRes.register_up_sms_show_password);
        showPasswordButton.setOnClickListener(this);

        deletePasswordButton = (Button) this
                .findViewById(IdRes.register_up_sms_delete_password);
        deletePasswordButton.setOnClickListener(this);

        this.findViewById(IdRes.register_up_sms_license).setOnClickListener(this);

        freeRegisterView = (TextView) this.findViewById(IdRes.register_up_sms_free_register);
        freeRegisterView.setOnClickListener(this);

        licenseCheckBox = (CheckBox) this
                .findViewById(IdRes.register_up_sms_auto_read_lisence);
        licenseCheckBox.setOnCheckedChangeListener(this);

        // Applies the static flag so a new view shows the last choice.
        updatePasswordVisibility();

        RelativeLayout passwordLayout =
                (RelativeLayout) findViewById(IdRes.qihoo_accounts_reg_up_sms_psw_layout);
        passwordLayout.setOnTouchListener(new SmsPasswordTouchListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton bv, boolean checked) {
        int id = bv.getId();
        if (id == IdRes.register_up_sms_auto_read_lisence) {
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
        passwordEdit.addTextChangedListener(new SmsPasswordWatcher(this));
    }

    private final void doRegister() {
        // Without license acceptance the method stops before the keyboard is hidden or the
        // password is checked.
        if (!licenseAccepted) {
            UiUtils.showErrorToast(context, 2, 10002, 201010, "");
            return;
        }

        UiUtils.hideSoftInput(context, passwordEdit);
        if (!registering) {
            final String password = passwordEdit.getText().toString();
            // An invalid password returns before registering is set, so another click can retry.
            if (!UiUtils.isPasswordValid(context, password)) {
                return;
            }

            // Set before the dialog and task start so that repeat clicks are ignored.
            registering = true;

            loadingDialog = UiUtils.showDoingDialog(context, 2);
            loadingDialog.setTimeoutListener(timeoutListener);

            // Unlike the email flow, this task gets no looper and sends only the password.
            SmsRegisterTask mSmsRegisterTask = new SmsRegisterTask(context.getApplicationContext(),
                    RequestManager.getInstance(),
                    registerListener);
            mSmsRegisterTask.register(password);
        }
    }

    private final void onRegisterError(RegisterError error) {
        notifyRegisterError(error);
    }

    private final void showRegisterError(int code, int errCode, String errMessage, String phone) {
        // For 1037 the phone and password are stored and a dialog is shown; notifyRegisterFailure
        // runs only for other codes, which show a toast.
        if (errCode == 1037) {
            UiUtils.setEmailName(context, phone);
            UiUtils.setEmailPwd(context, passwordEdit.getText().toString());

            errorDialog = UiUtils.showErrorDialog(context, this, 2, code, 201012,
                    phone);
        } else {
            UiUtils.showErrorToast(context, 2, code, errCode, errMessage);
            notifyRegisterFailure(code, errCode, errMessage);
        }
    }

    public final void closeDialogsOnDestroy() {
        // Only the dialogs are dismissed; the phone and password stored by showRegisterError are
        // not cleared here.
        UiUtils.closeDialogsOnDestroy(loadingDialog);
        UiUtils.closeDialogsOnDestroy(errorDialog);
    }

    @Override
    public final void closeLoadingDialog() {
        UiUtils.closeDialogsOnCallback(context, loadingDialog);
    }

    private final void closeErrorDialog() {
        UiUtils.closeDialogsOnCallback(context, errorDialog);
    }

    /**
     * The static methods below give other classes access to private fields and steps;
     * setRegistering returns the value it stores.
     */
    public static EditText getPasswordEdit(RegisterUpSmsView view) {
        return view.passwordEdit;
    }

    public static Button getDeletePasswordButton(RegisterUpSmsView view) {
        return view.deletePasswordButton;
    }

    public static void showRegisterErrorFor(RegisterUpSmsView view, int resultCode,
                                            int errorCode, String errorMessage, String phone) {
        view.showRegisterError(resultCode, errorCode, errorMessage, phone);
    }

    public static void onRegisterErrorFor(RegisterUpSmsView view, RegisterError error) {
        view.onRegisterError(error);
    }

    public static boolean setRegistering(RegisterUpSmsView view, boolean value) {
        view.registering = value;
        return value;
    }

    public static Context getContextOf(RegisterUpSmsView view) {
        return view.context;
    }

    public static void submitRegister(RegisterUpSmsView view) {
        view.doRegister();
    }
}
