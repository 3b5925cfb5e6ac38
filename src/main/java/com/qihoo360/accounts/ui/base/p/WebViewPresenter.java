package com.qihoo360.accounts.ui.base.p;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.BasePresenter;
import unnamed.WebPageView;

/**
 * The web page of the sign-in screens (find password, change password, the agreement): loads the
 * page's "url" argument in the view's WebView, keeps its links in it, and tells the view when a
 * page starts and finishes loading.
 */
public class WebViewPresenter extends BasePresenter<WebPageView> {

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        WebView webView = mView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mView != null) {
                    mView.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mView != null) {
                    mView.onPageFinished();
                }
            }
        });
        String url = args != null ? args.getString("url") : null;
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackPress() {
        WebView webView = mView != null ? mView.getWebView() : null;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
