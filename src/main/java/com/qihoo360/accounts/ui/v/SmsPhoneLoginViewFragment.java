/*
 * SMS quick-login page: phone input with country code, captcha, SMS code input linked to the
 * captcha, protocol checkbox, login button, link to account login and a third-party auth list. The
 * presenter reads the phone number, country code, SMS code, captcha and protocol state through the
 * getters. It installs the send-SMS, country and login callbacks, and pushes state back:
 * countdown, filled code, captcha image, selected country and the last-used number. The root is
 * inflated once and reused. The creation bundle is kept so navigation forwards it.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneLoginPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import unnamed.ClickCallback;
import unnamed.AuthClickRegistrar;
import unnamed.AuthLoginListView;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.PhoneLoginView;
import unnamed.ResourceIds2;

/**
 * 短信快捷登陆页面
 *
 */
@PageRegistration(pageClasses = {SmsPhoneLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class SmsPhoneLoginViewFragment extends BasePage implements AuthClickRegistrar, PhoneLoginView {
    private PhoneInputView mPhoneInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private CaptchaInputView mCaptchaInputView;
    private ProtocolView mProtocolView;
    private Button mLoginBtn;
    private TextView mAccountLoginTV;
    private AuthLoginListView mAuthLoginInputView;

    private View mRootView;
    private Bundle mArgsBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Updated on every call, even when the cached root is reused, so the account-login link
        // forwards the newest arguments.
        mArgsBundle = args;
        // Later calls detach the cached root from its old parent before returning it, because a
        // View cannot have two parents.
        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceIds2.LayoutIds.view_fragment_sms_phone_login_view, container, false);
            initViews();
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ViewGroup mainView = (ViewGroup) viewParent;
                mainView.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews() {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_phone_login_page_title", ResourceIds2.StringIds.qihoo_accounts_sms_verify_login);
        titleBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_sms_login_title_bar_background");
        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        // The captcha wrapper must exist before this line, since the SMS code input receives that
        // instance.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(ResourceIds2.ViewIds.login_btn);
        mAccountLoginTV = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.account_login_btn);
        mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens account login with the same arguments. That page's SMS link reopens this
                // one the same way, so the bundle travels back and forth between the two.
                showView("qihoo_account_login_view", mArgsBundle);
            }
        });
        mAuthLoginInputView = new AuthLoginListView(this, mRootView);
        // This key is the page name the account login page passes to showView to reach this page.
        mAuthLoginInputView.loadItems("qihoo_account_sms_phone_login_view");
        mProtocolView = new ProtocolView(this, mRootView);
        // Keyboard submit on the inputs clicks the login button, so it runs whatever
        // setLoginListener installed.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    // Each accessor delegates to a wrapper created in initViews, so onCreateView must have run
    // before the presenter calls it.
    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(ClickCallback countryAction) {
        mPhoneInputView.setCountryCodeClickAction(countryAction);
    }

    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.showCountryCode(isShow);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public void setPhoneNumber(String phoneNum) {
        mPhoneInputView.setInputValue(phoneNum);
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(final ClickCallback sendSmsAction) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(sendSmsAction);
    }

    // Countdown display and timing are left to the SMS code input.
    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void fillSmsCode(String smsCode) {
        // The cursor is then placed at the end of the text the input actually holds. For example,
        // filling "123456" reads back 6 characters and sets the selection to 6.
        mMobileSmsCodeInputView.setInputValue(smsCode);
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public void setLoginListener(final ClickCallback loginAction) {
        // Each call replaces the earlier listener. A null callback is checked at click time and
        // ignored.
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
    public void showCaptcha(Bitmap bitmap, final ClickCallback reCaptchaAction) {
        // Shows the image and stores the callback the captcha input uses to request a new image.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaAction);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String countryName, String phoneNumber) {
        // Fills in the country code and number, then moves focus to the SMS code input, so the
        // user can go straight to the code.
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setInputValue(phoneNumber);
        EditTextHelper2.requestViewFocus(mMobileSmsCodeInputView.getInputEditText());
    }

    @Override
    public void setAuthClickListener(AuthClickRegistrar.AuthClickListener listener) {
        // Forwards to the auth list built in initViews, which must already have run.
        mAuthLoginInputView.setLoginListener(listener);
    }
}
