/*
 * Hosts an embedded web page for a presenter, with a title bar whose loading indicator follows
 * page-load events. The root view is inflated once and reused. Each onCreateView reads the title
 * from the bundle under "title" and rebuilds the title bar. The presenter reaches the WebView
 * through getWebView and calls onPageStarted and onPageFinished to toggle the indicator.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.base.p.WebViewPresenter;

import unnamed.BasePage;
import unnamed.PageRegistration;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.TitleBarHelper;
import unnamed.WebPageView;

@PageRegistration(pageClasses = { WebViewPresenter.class })
public class WebViewFragment extends BasePage implements WebPageView {
    private View mRootView;
    private TitleBarHelper mTitleBar;
    private String mTitle;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_webview, container, false);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }
        // The title has to be read before initView runs, so that updateTitle shows the value from
        // this bundle.
        mTitle = savedInstanceState.getString("title");
        initView();
        return mRootView;
    }
    private void initView(){

        mRootView.findViewById(ViewIds.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        mTitleBar = new TitleBarHelper(this, mRootView);
        mTitleBar.updateTitle(mTitle);
        // The indicator stays visible from creation until the presenter reports onPageFinished.
        mTitleBar.showLoading();
    }
    @Override
    public void backView() {
        mActivity.onBackPressed();
    }

    @Override
    public WebView getWebView() {
        // The view is looked up on each call and not cached, so this works only after onCreateView
        // has set mRootView.
        return (WebView) mRootView.findViewById(ViewIds.web_view);
    }

    @Override
    public void onPageFinished() {
        mTitleBar.endLoading();
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public void onPageStarted() {
        mTitleBar.showLoading();
    }
}
