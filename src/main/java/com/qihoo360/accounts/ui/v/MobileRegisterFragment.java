/*
 * Builds the mobile-number registration screen and lets the presenter named in the annotation read
 * its fields and wire its buttons through the EmailRegisterView methods. onCreateView stores the
 * incoming Bundle as mArgsBundle and inflates the layout once. It runs initViews only on that
 * first inflation, so later calls just detach and return the same root with its wrappers and
 * listeners intact. mArgsBundle is shared by the title bar setup and the account-login link, which
 * writes a flag into it before handing it to showView. The getters and setters dereference fields
 * assigned in initViews, so they depend on the first onCreateView having run.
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

import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.EmailRegisterView;
import unnamed.PageRegistration;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;

/**
 * 移动手机注册的 Fragment
 * 该 Fragment 依赖于
 *
 * @see MobileRegisterPresenter
 */
@PageRegistration(pageClasses = MobileRegisterPresenter.class)
public class MobileRegisterFragment extends BasePage implements EmailRegisterView {
    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private Button mRegisterBtn;
    private TextView mAccountLoginTV;
    private TextView mEmailRegisterTV;
    /**
     * Holds the savedInstanceState passed to the latest onCreateView. The title bar reads it, and
     * the account-login link changes it and forwards it.
     */
    private Bundle mArgsBundle;
    private ProtocolView mProtocolView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Assigned before initViews so that the title bar setup on first inflation sees this
        // call's Bundle.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater
                    .inflate(ResourceIds2.LayoutIds.view_fragment_mobile_register, container, false);
            // Runs only on first inflation, so title customisation uses the first Bundle. The
            // login link reads the field when clicked, so it forwards the Bundle from the latest
            // call.
            initViews();
        } else {
            // A reused root may still hang from its previous parent, and a View can have only one
            // parent, so it is detached before being returned.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews() {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView);
        // Gives the title bar the Bundle, a string key and a default title resource, and a
        // separate key for the background.
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_mobile_register_page_title",
                ResourceIds2.StringIds.qihoo_accounts_register_phone);
        titleBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_mobile_register_title_bar_background");

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        // The SMS code input is given the captcha wrapper, so it must be constructed after
        // mCaptchaInputView.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);
        mRegisterBtn = (Button) mRootView.findViewById(ResourceIds2.ViewIds.register_btn);
        mAccountLoginTV = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.account_login_btn);
        mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the flag into the shared Bundle before navigating, so the login page
                // receives it. The change stays in mArgsBundle for any later navigation that
                // forwards the same Bundle.
                mArgsBundle.putBoolean("_quc_subpage_auto_login", false);
                showView("qihoo_account_login_view", mArgsBundle); //转到登录页,不自动登录
            }
        });
        // Its visibility and click listener are set later, only through showEmailRegisterLink.
        mEmailRegisterTV = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.email_register_btn);

        mProtocolView = new ProtocolView(this, mRootView);

        // Chains phone, captcha, SMS code and password in that order. The final action clicks the
        // register button, so it runs the listener installed by setRegisterAction.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mRegisterBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(final ClickCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void showCountrySelectView(boolean visible) {
        mPhoneInputView.showCountryCode(visible);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryAbbr) {
        // Only the country code is applied; the abbreviation argument is not used here.
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(final ClickCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public void fillSmsCodeET(String smscode) {
        mMobileSmsCodeInputView.setInputValue(smscode);
        // Places the cursor after the filled code; for "482913" the selection index is 6.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public void setRegisterAction(final ClickCallback callback) {
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the button stays clickable, but a click does nothing.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ClickCallback reCaptchaCallback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaCallback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public void showEmailRegisterLink(boolean isVisible, final ClickCallback callback) {
        // Hiding leaves any earlier click listener on the link; a later call with true replaces
        // it.
        if (isVisible) {
            mEmailRegisterTV.setVisibility(View.VISIBLE);
            mEmailRegisterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.call();
                    }
                }
            });
        } else {
            // GONE also frees the link's layout space, so the views around it close the gap.
            mEmailRegisterTV.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isProtocolChecked() {
        // Delegates to the protocol widget created in initViews, which the presenter can check
        // before registering.
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public int getRegisterAccountColor() {
        // Resolves the has-registered colour id through ViewThemer against the page's activity and
        // returns the colour value.
        return ViewThemer.getColorRes(getAppViewActivity(), ResourceIds2.ColorIds.qihoo_accounts_has_registed_color);
    }
}
