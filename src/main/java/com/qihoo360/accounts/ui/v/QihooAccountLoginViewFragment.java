/*
 * Account-and-password login page. onCreateView inflates the layout once and keeps it, and
 * initViews builds the input wrappers (account, password, captcha), the third-party auth list and
 * the links to SMS login, password recovery and registration. The presenter drives the page
 * through the view interface: it reads the inputs through the getters, installs the login handler,
 * shows captchas and supplies saved accounts. The keyboard enter action clicks the login button,
 * so it does nothing until setLoginBtnOnClickListener has installed a handler. The creation bundle
 * is kept and passed on to every page opened from here.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import unnamed.ClickCallback;
import unnamed.AccountActivityHelper;
import unnamed.AuthClickRegistrar;
import unnamed.AuthLoginListView;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;

/**
 * 输入账号和密码的登录页面
 *
 */
@PageRegistration(pageClasses = {QihooAccountLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class QihooAccountLoginViewFragment extends BasePage implements IAccountLoginView, AuthClickRegistrar {

    private QihooAccountInputView mAccountInputView;
    private CaptchaInputView mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private AuthLoginListView mAuthLoginInputView;
    private TextView mRegisterLinkTV;
    private View mLoginBtn;
    private QAccountEditText mQAccountEdit;

    private View mRootView;
    // Arguments from the latest onCreateView; the title bar reads them once, and the navigation
    // handlers read them at click time.
    private Bundle mArgsBundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle args) {
        // Stored on every call, even when the cached root is reused, so later navigation forwards
        // the newest arguments. The title bar only saw the bundle from the first inflation.
        mArgsBundle = args;
        // Inflated once per fragment instance. On later calls the cached root is detached from its
        // old parent, because a View with a parent cannot be added to the new container.
        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceIds2.LayoutIds.view_fragment_qihoo_account_login_view, container, false);
            initViews();
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ViewGroup loginViewGroup = (ViewGroup) viewParent;
                loginViewGroup.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews() {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_account_login_title", ResourceIds2.StringIds.qihoo_accounts_login_top_title);
        titleBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_360_login_title_bar_background");
        // A tap on any blank part of the page hides the soft keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivityHelper.hideKeyboard(mActivity, mRootView);
            }
        });
        mQAccountEdit = (QAccountEditText) mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_zhang_hao);
        final View mTextLayout = mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_text_layout);
        // The drop-down must match the text layout's width, which is known only after measuring.
        // The listener waits for a nonzero width, applies it once, then removes itself. Returning
        // true lets each frame draw.
        mTextLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mTextLayout.getMeasuredWidth() != 0) {
                    mQAccountEdit.setDropDownWidth(mTextLayout.getMeasuredWidth());
                    mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mTextLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        // The resource string is split on the bar character into alternatives. If the title
        // contains any of them, the loop stops early and the generic account hint is used;
        // otherwise the 360-specific hint is shown.
        String resourceString = ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_login_comp);
        final String[] comps = resourceString.split("\\|");
        String title = titleBar.getSpecialTitle();
        boolean flag = false;
        for (String compsString : comps) {
            if (title.contains(compsString)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            mQAccountEdit.setHintText(ResourceIds2.StringIds.qihoo_accounts_login_account_360_hint);
        } else {
            mQAccountEdit.setHintText(ResourceIds2.StringIds.qihoo_accounts_login_account_hint);
        }

        mQAccountEdit.setLoginStatBoolean(true);
        mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_sms_phone_login_view", mArgsBundle);
            }
        });
        mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });
        // All view accessors below go through these wrappers, so they require initViews to have
        // run.
        mAccountInputView = new QihooAccountInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mAuthLoginInputView = new AuthLoginListView(this, mRootView);
        // This key is the same page name that the SMS and passive login pages pass to showView to
        // open this page.
        mAuthLoginInputView.loadItems("qihoo_account_login_view");
        mLoginBtn = mRootView.findViewById(ResourceIds2.ViewIds.login_btn);
        mRegisterLinkTV = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_register_link);
        setRegisterLink();
        // The three inputs get keyboard navigation, and the final action clicks the login button,
        // so submitting from the keyboard runs the same handler as a tap.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mAccountInputView, mPasswordInputView, mCaptchaInputView);
    }

    // Builds the label from a colored first part and a plain end part. The whole TextView opens
    // mobile registration with the current arguments.
    private void setRegisterLink() {
        SpannableString registerLabel = new SpannableString(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_register_link_first));
        // The returned int is passed straight to ForegroundColorSpan, which takes a color value.
        int resId = ViewThemer.getColorRes(getAppViewActivity(), ResourceIds2.ColorIds.qihoo_accounts_register_label_color);
        // With SPAN_EXCLUSIVE_EXCLUSIVE the color covers only the first part; text appended after
        // the span's end in the builder stays uncolored.
        registerLabel.setSpan(new ForegroundColorSpan(resId), 0, registerLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder(registerLabel);
        builder.append(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_register_link_end));
        mRegisterLinkTV.setText(builder);
        mRegisterLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_mobile_register", mArgsBundle);
            }
        });
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public String getAccount() {
        return mAccountInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ClickCallback reCaptchaAction) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaAction);
    }

    @Override
    public void setLoginBtnOnClickListener(final ClickCallback loginAction) {
        // Each call replaces the earlier listener. The null check runs at click time, so a null
        // callback leaves the button inert.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginAction != null) {
                    loginAction.call();
                }
            }
        });
    }

    @Override
    public void setAccount(String account) {
        mAccountInputView.setInputValue(account);
    }

    @Override
    public void setPassword(String pwd) {
        mPasswordInputView.setInputValue(pwd);
    }

    @Override
    public void showLastLoggedAccount(boolean isShow) {
        // After the edit shows or hides the last account, a non-empty account field sends focus to
        // the password input, so the user can type the password straight away.
        mQAccountEdit.showLastLoggedAccount(isShow);
        if (!TextUtils.isEmpty(mQAccountEdit.getText().toString())) {
            EditTextHelper2.requestViewFocus(mPasswordInputView.getInputEditText());
        }
    }

    @Override
    public void updateSavedAccounts(QihooAccount[] accounts) {
        mQAccountEdit.updateSavedAccounts(accounts);
    }

    @Override
    public void onLoginSuccess() {
        mQAccountEdit.onLoginSuccess();
    }

    // Forwards to the auth list created in initViews; that field is set only there, so
    // onCreateView must have run first.
    @Override
    public void setAuthClickListener(AuthClickRegistrar.AuthClickListener listener) {
        mAuthLoginInputView.setLoginListener(listener);
    }
}
