/*
 * Shows a page where the user confirms a security email by typing the code sent to it, acting as
 * the view half of a presenter-driven page. The layout is inflated once and kept in mRootView, so
 * the same widgets survive later onCreateView calls. The presenter pushes the tip text and email
 * address in, wires the send and next callbacks, and reads the typed code back through getSmsCode.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.TitleBarHelper;
import unnamed.ViewThemer;
import unnamed.VerifyEmailView;

@PageRegistration(pageClasses = {VerifySecWayEmailPresenter.class})
public class VerifySecWayEmailFragment extends BasePage implements VerifyEmailView {
    private TextView mTipsTV;
    private TextView mEmailTV;

    private EmailSmsCodeInputView mEmailCodeInputView;
    private Button mNextBtn;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The first call inflates and wires the widgets. Later calls detach the cached root from
        // its old parent, because a view can have only one parent and the container would
        // otherwise refuse it.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_verify_sec_way_email, container, false);
            initViews();
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews() {
        TitleBarHelper titleBar = new TitleBarHelper(this, mRootView);
        titleBar.updateTitle(StringIds.qihoo_accounts_sec_way_verify_title);
        mTipsTV = (TextView) mRootView.findViewById(ViewIds.verify_tips);
        mEmailTV = (TextView) mRootView.findViewById(ViewIds.selected_sec_way_email);
        mEmailCodeInputView = new EmailSmsCodeInputView(this, mRootView);
        mEmailCodeInputView.setInputEditTextHint(ViewThemer
                .getResourceString(mActivity, StringIds.qihoo_accounts_email_input_hint));
        mNextBtn = (Button) mRootView.findViewById(ViewIds.next_btn);
        // Pressing the keyboard's enter action on the code input simulates a tap on the next
        // button, so both paths run whatever setNextActoin installed.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mNextBtn.performClick();
            }
        }, mEmailCodeInputView);
    }

    @Override
    public void setVerifyEmailTips(String tips) {
        mTipsTV.setText(tips);
    }

    @Override
    public void setVerifyEmail(String email) {
        mEmailTV.setText(email);
    }

    @Override
    public String getSmsCode() {
        // Returns the value exactly as the input widget reports it; nothing is trimmed or checked
        // here.
        return mEmailCodeInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(ClickCallback arg) {
        mEmailCodeInputView.setSendSmsCodeAction(arg);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void setNextActoin(final ClickCallback action) {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may be null, and then a tap on next does nothing.
                if (action != null) {
                    action.call();
                }
            }
        });
    }

}
