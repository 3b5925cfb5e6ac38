/*
 * Builds the email registration screen: an account-style email input with a drop-down, captcha and
 * password inputs, a protocol view, a register button, and links to account login and mobile
 * registration. onCreateView inflates the layout once and runs initViews; later calls reuse the
 * detached root. The presenter reads values through the RegisterView getters, installs the
 * register and mobile-register callbacks, and checks isProtocolChecked. The account-login link
 * navigates without involving the presenter: it writes a flag into the argument bundle and calls
 * showView with that bundle.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import unnamed.BasePage;
import unnamed.ClickCallback;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.RegisterView;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.DrawableIds;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.ViewThemer;

/**
 * 邮箱注册页面
 */
@PageRegistration(pageClasses = EmailRegisterPresenter.class)
public class EmailRegisterFragment extends BasePage implements RegisterView {
    private View mRootView;

    private Bundle mArgsBundle;
    private QihooAccountInputView mEmailInputView;
    private PasswordInputView mPasswordInputView;
    private CaptchaInputView mCaptchaInputView;
    private ProtocolView mProtocolView;
    private Button mRegisterBtn;
    private TextView mAccountLoginTV;
    private TextView mMobileRegisterTV;
    private QAccountEditText mQAccountEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle is reassigned on every call. The account-login click reads the field at click
        // time, so it writes to the most recent bundle, and a null bundle would fail at
        // putBoolean.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_email_register, container, false);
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
        specialTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_email_register_page_title", StringIds.qihoo_accounts_register_email);
        specialTitleBar.updateBackgroundByQuc(mArgsBundle, "qihoo_account_email_register_title_bar_background");

        mEmailInputView = new QihooAccountInputView(this, mRootView);
        mEmailInputView.setLabelImage(DrawableIds.qihoo_accounts_email);
        mQAccountEdit = (QAccountEditText) mRootView.findViewById(ViewIds.qihoo_accounts_zhang_hao);
        // The layout view is declared final so the anonymous pre-draw listener can read its width.
        final View v = mRootView.findViewById(ViewIds.qihoo_accounts_text_layout);
        // match the drop-down width to the input layout once it has been measured
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A pre-draw pass can occur before measurement, reporting width 0. In that case
                // the listener stays registered and tries again. For example, a first pass at 0 is
                // skipped, and a later pass at 720 sets the drop-down to 720 px and unregisters
                // the listener. Returning true lets each frame draw.
                if (v.getMeasuredWidth() != 0) {
                    mQAccountEdit.setDropDownWidth(v.getMeasuredWidth());
                    mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        mQAccountEdit.setLoginStatBoolean(false);

        mEmailInputView.getInputEditText().setHint(ViewThemer.getResourceString(mActivity, StringIds.qihoo_accounts_register_email_input_hint));
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputEditText().setHint(ViewThemer.getResourceString(mActivity, StringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setIsShowPsw(true);
        mRegisterBtn = (Button) mRootView.findViewById(ViewIds.register_btn);

        mAccountLoginTV = (TextView) mRootView.findViewById(ViewIds.account_login_btn);
        mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written into the shared mArgsBundle itself, so it also stays set in
                // this page's arguments after navigation.
                mArgsBundle.putBoolean("_quc_subpage_auto_login", false);
                showView("qihoo_account_login_view",
                        mArgsBundle);
            }
        });

        mMobileRegisterTV = (TextView) mRootView.findViewById(ViewIds.mobile_register_btn);
        mProtocolView = new ProtocolView(this, mRootView);

        // The enter action clicks the register button, so keyboard submission goes through the
        // callback from setRegisterAction.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mRegisterBtn.performClick();
            }
        }, mEmailInputView, mCaptchaInputView, mPasswordInputView);
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ClickCallback refreshCaptcha) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(refreshCaptcha);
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
                // A null callback leaves the register button inert, and the mobile-register link
                // below behaves the same way.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setMobileRegisterAction(final ClickCallback callback) {
        mMobileRegisterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public int getRegisterAccountColor() {
        // The color is resolved from the ViewThemer resources for the app view activity and
        // returned as an int.
        return ViewThemer.getColorRes(getAppViewActivity(), ColorIds.qihoo_accounts_has_registed_color);
    }
}
