/*
 * Passive login page built from three strings in the creation bundle: title, optional subtitle and
 * the list of login methods to show. onCreateView inflates once, initParams reads the strings, and
 * initView applies them to the title bar, the subtitle and a LoginMethodsView. The presenter then
 * attaches its auth listener to that methods view. onClick opens the account-and-password login
 * page.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;

import unnamed.AuthClickRegistrar;
import unnamed.BasePage;
import unnamed.LoginMethodsView;
import unnamed.PageRegistration;
import unnamed.ResourceIds2;
import unnamed.TitleBarHelper;

/**
 * 被动登录页面
 *
 */
@PageRegistration(pageClasses = AuthLoginByAutoCompleteInfoPresenter.class)
public class QihooAccountsPassiveLoginViewFragment extends BasePage implements View.OnClickListener, AuthClickRegistrar {
    private View mRootView;
    private String mTitle;
    private String mSubTitle;
    private String mShowItems;
    private LoginMethodsView mPassiveInputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call reads the bundle. Later calls reuse the cached root and detach it
        // from its previous parent so it can be returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceIds2.LayoutIds.view_fragment_passive_login, container, false);
            // initParams dereferences the bundle, so the first onCreateView must receive a
            // non-null one.
            initParams(savedInstanceState);
            initView();
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ViewGroup mainView = (ViewGroup) viewParent;
                mainView.removeView(mRootView);
            }
        }
        return mRootView;
    }


    /**
     * 获取外界传递过来的参数
     *
     * @param args 获取的参数
     */
    private void initParams(Bundle args) {
        // getString gives null for an absent key, which flows on to the title, the subtitle and
        // the methods view.
        mTitle = args.getString("qihoo_accounts_passive_login_title");
        mSubTitle = args.getString("qihoo_accounts_passive_login_sub_title");
        mShowItems = args.getString("qihoo_accounts_passive_login_items");
    }

    private void initView() {
        TitleBarHelper titleBar = new TitleBarHelper(this, mRootView);
        titleBar.updateTitle(mTitle);
        titleBar.setTitleBold();
        TextView subTitle = (TextView) mRootView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_title_des);
        subTitle.setText(mSubTitle);
        // TextUtils.isEmpty treats null and "" alike, so a missing subtitle removes its row from
        // the layout rather than leaving a blank line.
        if (TextUtils.isEmpty(mSubTitle)) {
            subTitle.setVisibility(View.GONE);
        }
        mPassiveInputView = new LoginMethodsView(this, mRootView);
        // The raw items string is handed over unchanged; the methods view decides what it
        // contains.
        mPassiveInputView.showLoginMethods(mShowItems);
    }

    @Override
    public void setAuthClickListener(AuthClickRegistrar.AuthClickListener listener) {
        mPassiveInputView.setLoginListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Opens the account login page with a null bundle, unlike the other pages, which forward
        // their arguments.
        showView("qihoo_account_login_view", null);
    }
}
