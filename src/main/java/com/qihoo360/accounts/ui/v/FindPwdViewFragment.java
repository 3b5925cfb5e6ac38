/*
 * Builds the phone-based password reset screen and exposes its inputs and buttons to the presenter
 * named in the annotation through the ResetPasswordView methods. onCreateView inflates the layout
 * once and keeps the root for reuse. It runs initViews on every call, so the input wrappers and
 * button lookups are rebuilt around the same root each time. The presenter reads the phone,
 * country code, captcha, SMS code and new password through getters, and installs click behaviour
 * through the set...Listener and set...Action methods. Those methods dereference fields that
 * initViews assigns, so they depend on onCreateView having run first.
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

import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResetPasswordView;
import unnamed.ResourceIds2;
import unnamed.TitleBarHelper;
import unnamed.ViewThemer;

@PageRegistration(pageClasses = FindPwdPresenter.class)
public class FindPwdViewFragment extends BasePage implements ResetPasswordView {
    /**
     * Inflated once and kept across onCreateView calls; a non-null value means the layout already
     * exists and only needs detaching from its old parent.
     */
    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private Button mResetPwdBtn;
    private TextView mOtherWaysTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceIds2.LayoutIds.view_fragment_find_pwd, container,
                    false);
        } else {
            // A reused root may still be attached to the container from an earlier view creation.
            // A View can have only one parent, so removing it first lets the caller attach it
            // again.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(mRootView);
            }
        }
        // Runs even when the root is reused, so each call replaces the wrapper objects and redoes
        // the title, hint and input-chain setup. Listeners already set on the same button and link
        // views stay attached to those views.
        initViews();

        return mRootView;
    }

    private void initViews() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(this, mRootView);
        titleBarHelper.updateTitle(ResourceIds2.StringIds.qihoo_accounts_findpwd_by_mobile_reset);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        // The SMS code input is given the captcha wrapper, so it must be constructed after
        // mCaptchaInputView.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);
        mResetPwdBtn = (Button) mRootView.findViewById(ResourceIds2.ViewIds.reset_pwd_btn);
        mOtherWaysTV = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.other_way_btn);
        // The inputs are passed in this order. The final action clicks the reset button, so it
        // runs whatever listener setResetPasswordListener installed, or the button's default click
        // behaviour if none was set.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mResetPwdBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(final unnamed.ClickCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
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
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public void setResetPasswordListener(final unnamed.ClickCallback callback) {
        mResetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback leaves the button clickable, but a click does nothing.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCountrySelectView(boolean visible) {
        mPhoneInputView.showCountryCode(visible);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryAbbr) {
        // Only the country code is applied; this view ignores the abbreviation argument.
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, unnamed.ClickCallback reCaptchaCallback) {
        // Shows the captcha image and wires the refresh action on the same wrapper that getCaptcha
        // reads from.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(reCaptchaCallback);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public void setSendSmsListener(final unnamed.ClickCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void setOtherWaysAction(final unnamed.ClickCallback callback) {
        mOtherWaysTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void fillSmsCodeET(String smscode) {
        mMobileSmsCodeInputView.setInputValue(smscode);
        // Moves the cursor to the end of the text as read back, so filling "482913" places the
        // selection at index 6.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }
}
