/*
 * Builds the complete-user-info screen, with phone, captcha, SMS-code and password inputs and two
 * action views, and exposes them to a presenter through CompleteUserInfoView. onCreateView
 * inflates the layout once and runs initView; later calls detach the cached root from its old
 * parent and return it. The presenter reads input values through getters and installs callbacks
 * through setters, including setters for the complete view, the jump view, the country picker and
 * focus changes on the phone field. Every one of these methods dereferences a field that initView
 * assigns, so none may run before the first onCreateView. The title comes from a fixed string id,
 * not from an argument bundle.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;

import unnamed.BasePage;
import unnamed.ClickCallback;
import unnamed.CompleteUserInfoView;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.TitleBarHelper;
import unnamed.ViewThemer;

@PageRegistration(pageClasses = CompleteUserInfoPresenter.class)
public class CompleteUserInfoViewFragment extends BasePage implements CompleteUserInfoView {
    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private CaptchaInputView mCaptchaInputView;
    private MobileSmsCodeInputView mMobileSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private View mCompleteView;
    private View mJumpView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root is reused. If it is still attached, it is first removed from its parent
        // so it can be attached again.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_complete_user_info, container, false);
            initView();
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initView() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(this, mRootView);
        titleBarHelper.updateTitle(StringIds.qihoo_accounts_bind_phone_title);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        // The SMS-code widget takes the captcha widget, so the captcha view is constructed first.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(ViewThemer.getResourceString(mActivity, StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);

        // The enter action reads mCompleteView only when it runs. It therefore picks up the
        // assignment made a few lines later, but it would hit a null if triggered before initView
        // reached that assignment.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mCompleteView.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);

        // The layout's login_btn view serves as the complete-info button, and
        // setCompleteUserInfoListener targets it.
        mCompleteView = mRootView.findViewById(ViewIds.login_btn);

        mJumpView = mRootView.findViewById(ViewIds.qihoo_accounts_bind_phone_jump);
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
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
    public String getPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ClickCallback refreshCaptcha) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(refreshCaptcha);
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void showSmsCountdown() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void showPasswordView(boolean show) {
        // Hiding uses GONE rather than INVISIBLE, so the password field also gives up its layout
        // space.
        if (show) {
            mPasswordInputView.setVisibility(View.VISIBLE);
        } else {
            mPasswordInputView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPhoneFocusChangeListener(final ClickCallback callback) {
        // The callback fires on every focus change, both gaining and losing focus, because
        // hasFocus is never checked.
        EditTextHelper2.addFocusListener(mPhoneInputView.getInputEditText(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsCodeListener(ClickCallback sendSmsCode) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(sendSmsCode);
    }

    @Override
    public void setCompleteUserInfoListener(final ClickCallback completeUserInfo) {
        // No null check is made, so completeUserInfo must be non-null by the time the view is
        // clicked.
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeUserInfo.call();
            }
        });
    }

    @Override
    public void setJumpClickListener(final ClickCallback bindPhone) {
        // Like the complete listener, bindPhone is invoked without a null check.
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone.call();
            }
        });
    }

    @Override
    public void showCountry(String code, String name) {
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    public void setSelectCountryListener(final ClickCallback selectCountry) {
        mPhoneInputView.setCountryCodeClickAction(selectCountry);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.showCountryCode(show);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }
}
