/*
 * Page asking the user to activate a registered email: it shows the address and an activate button
 * whose action the presenter supplies. onCreateView inflates once and reuses the root, detaching
 * it from any earlier parent. initViews sets the title, finds the text and button, and maps the
 * keyboard enter action to a button click. setEmail and setActiveAction use those fields, so they
 * need initViews to have run.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.RegisterEmailActivePresenter;

import unnamed.ClickCallback;
import unnamed.ActiveEmailView;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.PageRegistration;
import unnamed.ResourceIds2;
import unnamed.TitleBarHelper;

@PageRegistration(pageClasses = RegisterEmailActivePresenter.class)
public class RegisterEmailActiveViewFragment extends BasePage implements ActiveEmailView {
    private TextView mEmailTV;
    private Button mActiveBtn;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    ResourceIds2.LayoutIds.view_fragment_register_email_active, container, false);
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
        TitleBarHelper titleBar = new TitleBarHelper(this, mRootView);
        titleBar.updateTitle(ResourceIds2.StringIds.qihoo_accounts_dialog_error_active_title);
        mEmailTV = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.register_email_addr);
        mActiveBtn = (Button) mRootView.findViewById(ResourceIds2.ViewIds.register_email_submit);
        // No input views are passed, only the action, which clicks the activate button and so runs
        // whatever setActiveAction installed.
        EditTextHelper2.setupEnterNavigation(mActivity, new EditTextHelper2.Action() {
            @Override
            public void execute() {
                mActiveBtn.performClick();
            }
        });
    }

    @Override
    public void setEmail(String mailAddr) {
        mEmailTV.setText(mailAddr);
    }

    @Override
    public void setActiveAction(final ClickCallback action) {
        // Each call replaces the previous listener. The null check runs on every click, so a null
        // action makes the button do nothing.
        mActiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }
}
