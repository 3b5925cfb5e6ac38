/*
 * Lets a WebViewClient pass web content events to a CommonWebView so that it re-injects its
 * JavaScript interfaces. Six callbacks do this: resource load, history update, page start, page
 * finish, load error and URL override. Each one calls injectJavascriptInterfaces and then falls
 * through to the default WebViewClient behaviour. Because these callbacks fire many times while
 * one page loads, the injection call runs repeatedly for the same page.
 */
package com.qihoo360.newssdk.ui.common;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CommonWebViewClientEx extends WebViewClient {

    @Override
    public void onLoadResource(WebView view, String url) {
        //+js添加接口
        try {
            // The instanceof check lets this client sit on a plain WebView too; then only the base
            // behaviour below runs.
            if (view instanceof CommonWebView) {
                ((CommonWebView)view).injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
            // An injection failure is only printed, so the super call still runs and the load
            // carries on.
            e.printStackTrace();
        }
        // Resource loads fire once per fetched asset, so this is the most frequent injection
        // point.
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        //+js添加接口
        try {
            if (view instanceof CommonWebView) {
                ((CommonWebView)view).injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        //+js添加接口
        try {
            if (view instanceof CommonWebView) {
                ((CommonWebView)view).injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //+js添加接口
        try {
            if (view instanceof CommonWebView) {
                ((CommonWebView)view).injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //+js添加接口
        try {
            // A failed load still gets the interfaces, so an error page shown in this view can
            // reach them too.
            if (view instanceof CommonWebView) {
                ((CommonWebView)view).injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //+js添加接口
        try {
            if (view instanceof CommonWebView) {
                ((CommonWebView)view).injectJavascriptInterfaces(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base WebViewClient returns false here, so the WebView still loads the URL itself;
        // the injection above never changes that decision.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
