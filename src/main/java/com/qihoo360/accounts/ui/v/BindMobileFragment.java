/*
 * Builds the bind-mobile screen and serves it to a presenter through the BindMobileView methods:
 * getters read the phone, captcha and SMS-code inputs, and setters attach callbacks to the country
 * picker, the SMS send action, the captcha refresh and the bind button. onCreateView inflates the
 * layout once and runs initViews, which creates every input widget; later calls return the same
 * cached root. Every BindMobileView method dereferences a widget created in initViews, so none may
 * run before the first onCreateView. The keyboard enter action clicks the bind button, so the
 * listener installed by setBindMobileListener handles keyboard submission as well.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import unnamed.BasePage;
import unnamed.BindMobileView;
import unnamed.ClickCallback;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;

/**
 * 绑定手机号码
 */
@PageRegistration(pageClasses = BindMobilePresenter.class)
public class BindMobileFragment extends BasePage implements BindMobileView {
    private Bundle mArgsBundle;
    private View mRootView;

    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private Button mLoginBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The incoming bundle is kept as the page's argument source, and initViews reads title,
        // subtitle and background keys from it. Those reads happen only on the first inflation, so
        // a bundle passed to a later call is stored but never re-applied to the title bar.
        mArgsBundle = savedInstanceState;

        // The root view is cached across calls. A cached view that is still attached is removed
        // from its old parent first, because Android rejects adding a view that already has a
        // parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_bind_mobile, container, false);
            initViews();
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews() {
        SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView);
        specialTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_bind_mobile_page_title", StringIds.qihoo_accounts_bind_phone_title);
        specialTitleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_account_bind_mobile_top_tips");
        specialTitleBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_bind_mobile_title_bar_background");

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        // The SMS-code widget receives the captcha widget, so mCaptchaInputView has to exist
        // before this constructor runs.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(ViewIds.bind_btn);
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setCountryAction(ClickCallback callback) {
        mPhoneInputView.setCountryCodeClickAction(callback);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.showCountryCode(show);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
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
    public void setSendSmsListener(ClickCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mMobileSmsCodeInputView.setInputValue(smsCode);
        // Moves the cursor to the end of the filled code. For example, filling "123456" places the
        // selection at 6.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public void setBindMobileListener(final ClickCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the callback is null, clicking the bind button does nothing.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ClickCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public void updateSelectedCountryInfo(String code, String name) {
        mPhoneInputView.setCountryCode(code);
    }
}
