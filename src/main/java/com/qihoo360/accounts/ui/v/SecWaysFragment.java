/*
 * Page listing alternative verification methods: a login-email row and a secondary-email row
 * inside a LinearLayout. Every onCreateView empties the container, even when the cached root is
 * reused. The presenter must therefore call showLoginEmailView and showSecEmailView again after
 * each view creation. Each row object is created lazily once, then rebound and added on every show
 * call, so rows appear in call order.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EmailVerifyView;
import unnamed.PageRegistration;
import unnamed.ResourceIds2;
import unnamed.SecWayView;
import unnamed.TitleBarHelper;
import unnamed.ViewThemer;

/**
 * 可选验证方式
 *
 */
@PageRegistration(pageClasses = SecWaysPresenter.class)
public class SecWaysFragment extends BasePage implements EmailVerifyView {
    private LinearLayout mSecWaysContainer;

    private SecWayView mLoginEmailView;
    private SecWayView mSecEmailView;

    private TextView mSecWaysTips;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    ResourceIds2.LayoutIds.view_fragment_sec_ways, container, false);
            initViews();
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ViewGroup mainView = (ViewGroup) viewParent;
                mainView.removeView(mRootView);
            }
        }
        // Runs on every call, after first inflation or reuse. It detaches the rows added before,
        // so the same row views can be added again; a view that still has a parent cannot be
        // added.
        mSecWaysContainer.removeAllViews();
        return mRootView;
    }

    private void initViews() {
        TitleBarHelper titleBar = new TitleBarHelper(this, mRootView);
        titleBar.updateTitle(ResourceIds2.StringIds.qihoo_accounts_sec_ways_title);
        mSecWaysContainer = (LinearLayout) mRootView.findViewById(ResourceIds2.ViewIds.sec_ways_container);
        mSecWaysTips = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.sec_ways_tips);
        mSecWaysTips.setText(ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_tips_sec_ways));
    }

    @Override
    public void showLoginEmailView(String emailAddr, final ClickCallback emailVerifyAction) {
        // A null or empty address adds no row. Since the container was cleared, that method stays
        // hidden.
        if (!TextUtils.isEmpty(emailAddr)) {
            // The row is reused across calls. Because its view is added on every call, each show
            // method may run only once between clears of the container.
            if (mLoginEmailView == null) {
                mLoginEmailView = new SecWayView(mActivity, mSecWaysContainer);
            }
            // Binding replaces the row's icon, label, address and verify callback, so a reused row
            // shows only the latest values.
            mLoginEmailView.bind(ResourceIds2.DrawableIds.qihoo_accounts_email,
                    ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_sec_ways_login_email),
                    emailAddr,
                    emailVerifyAction);
            addView(mLoginEmailView);
        }
    }

    @Override
    public void showSecEmailView(String emailAddr, final ClickCallback emailVerifyAction) {
        if (!TextUtils.isEmpty(emailAddr)) {
            if (mSecEmailView == null) {
                mSecEmailView = new SecWayView(mActivity, mSecWaysContainer);
            }
            mSecEmailView.bind(ResourceIds2.DrawableIds.qihoo_accounts_email,
                    ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_sec_ways_sec_email),
                    emailAddr,
                    emailVerifyAction);
            addView(mSecEmailView);
        }
    }

    /**
     * Appends the row's view at the end of the container, so display order follows the order of
     * the show calls.
     */
    private void addView(SecWayView emailView) {
        mSecWaysContainer.addView(emailView.getView());
    }
}
