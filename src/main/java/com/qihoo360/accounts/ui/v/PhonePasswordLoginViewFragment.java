/*
 * Builds the phone-and-password login screen. It is registered for both the phone password login
 * presenter and the auto-complete-info auth presenter, and serves both through
 * IOverseaPhoneLoginView and AuthClickRegistrar. onCreateView inflates the layout once and keeps
 * the root. It reruns initViews on every call, rebuilding the title, input wrappers, auth login
 * list, navigation links and register link around the same root. Presenters read the combined
 * account, password and captcha, install the login and auth listeners, and prefill the last used
 * phone through setLastLoginPhone. Links to SMS login, password recovery and registration forward
 * mArgsBundle, the Bundle from the latest onCreateView.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IOverseaPhoneLoginView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import unnamed.ClickCallback;
import unnamed.AuthClickRegistrar;
import unnamed.AuthLoginListView;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;

/**
 * 移动手机号码登录密码登录 Fragment
 */
@PageRegistration(pageClasses = {
        PhonePasswordLoginPresenter.class,
        AuthLoginByAutoCompleteInfoPresenter.class
})
public class PhonePasswordLoginViewFragment extends BasePage implements IOverseaPhoneLoginView, AuthClickRegistrar {
    private View mRootView;
    private SpecialTitleBar mTitleBar;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private AuthLoginListView mAuthLoginInputView;
    private View mLoginBtn;
    private Bundle mArgsBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Stored before initViews so the title bar and the navigation links use this call's
        // Bundle.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceIds2.LayoutIds.view_fragment_phone_password_login, container,
                    false);
        } else {
            // A reused root may still hang from its previous parent, and a View can have only one
            // parent, so it is detached before being returned.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(mRootView);
            }
        }
        // Runs on every call, so each recreation builds new wrappers and re-registers the link
        // listeners on the same views.
        initViews();

        return mRootView;
    }

    private void initViews() {
        mTitleBar = new SpecialTitleBar(this, mRootView);
        mTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_phone_pwd_login_title", ResourceIds2.StringIds.qihoo_accounts_login_top_title);
        mTitleBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_phone_login_title_bar_background");

        mPhoneInputView = new PhoneInputView(this, mRootView);
        // Sets the country code to the empty string on each initViews. After the view is
        // recreated, a code must be supplied again through updateSelectedCountryInfo or
        // setLastLoginPhone.
        mPhoneInputView.setCountryCode("");
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);

        mAuthLoginInputView = new AuthLoginListView(this, mRootView);
        // Loads the auth entries under this page's key; their clicks go to the listener given to
        // setAuthClickListener.
        mAuthLoginInputView.loadItems("qihoo_account_phone_pwd_login_view");

        mLoginBtn = mRootView.findViewById(ResourceIds2.ViewIds.login_btn);

        mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the SMS login page with the same Bundle, passing one more
                        // argument, false, than the other links do.
                        showView("qihoo_account_sms_phone_login_view", mArgsBundle, false);
                    }
                });
        mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_forget_pwd).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView("qihoo_account_find_pwd", mArgsBundle);
                    }
                });

        // Chains phone, password and captcha in that order. The final action clicks the login
        // button, so it runs the listener from setLoginBtnOnClickListener.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mPasswordInputView, mCaptchaInputView);

        setRegisterLink((TextView) mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_register_link));
    }

    private void setRegisterLink(TextView contentTV) {
        SpannableString firstSpanStr = new SpannableString(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_register_link_first));
        // Colours only the first part grey. Exclusive-exclusive bounds from 0 to its length keep
        // text appended next from taking on the colour.
        firstSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, firstSpanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder registerContent = new SpannableStringBuilder(firstSpanStr);
        // The second part is appended with no span, so it shows in the TextView's own text colour.
        registerContent.append(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_register_link_end));
        contentTV.setText(registerContent);

        // The whole TextView, both parts, acts as the link to the registration page.
        contentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_mobile_register", mArgsBundle);
            }
        });
    }

    @Override
    public String getAccount() {
        // Concatenates the code and the trimmed input with no separator; a code "86" and input "
        // 138 " give "86138".
        String countryCode = mPhoneInputView.getCountryCode();
        String phoneNumber = mPhoneInputView.getInputValue().trim();
        return countryCode + phoneNumber;
    }

    @Override
    public String getPassword() {
        // Trimmed, so leading or trailing spaces in the field are not sent as part of the
        // password.
        return mPasswordInputView.getInputValue().trim();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue().trim();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ClickCallback reCaptchaCallback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaCallback);
    }

    @Override
    public void setLoginBtnOnClickListener(final ClickCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setAuthClickListener(AuthClickListener listener) {
        mAuthLoginInputView.setLoginListener(listener);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryAbbrName) {
        // Only the country code is applied; the abbreviation argument is not used here.
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public void setCountryAction(final ClickCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public String getPhoneNumber() {
        // Returns the raw input, whereas getAccount trims it and prefixes the country code.
        return mPhoneInputView.getInputValue();
    }

    @Override
    public void setLastLoginPhone(String countryCode, String abbrName, String phone) {
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setInputValue(phone);
        // Once the country code and phone are prefilled, focus moves to the password field.
        EditTextHelper2.requestViewFocus(mPasswordInputView.getInputEditText());
    }
}
