/*
 * WebViewClient that asks its WebViewEx to re-inject JavaScript interfaces at each page event
 * (page start, resource load, history update and finish) before running the default handling. URL
 * loading decisions pass through a final shouldOverrideUrlLoading, which decides "intent:" URLs
 * itself and sends every other URL to an overridable hook.
 */
package com.valvifen.wallet.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class WebViewClientEx extends WebViewClient {

	static {
		WebViewClientEx.class.getSimpleName();
	}

	/**
	 * This is the WebViewEx given at construction, which receives the injection calls, not the
	 * view passed into each callback.
	 */
	private WebViewEx webView;

	public WebViewClientEx(WebViewEx webView) {
		super();
		this.webView = webView;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		webView.injectJavascriptInterfaces(view);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		webView.injectJavascriptInterfaces(view);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		webView.injectJavascriptInterfaces(view);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		webView.injectJavascriptInterfaces(view);
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * 是否本页加载，还是new android.intent.action.VIEW
	 */
	public boolean shouldOverrideSafeUrlLoading(WebView webView, String url) {
		return super.shouldOverrideUrlLoading(webView, url);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Lower-casing with Locale.US matches "INTENT:" in any case on any device locale;
		// returning false lets the WebView itself handle the URL.
		if (url.toLowerCase(Locale.US).startsWith("intent:")) {
			return false;
		}

		// Subclasses change URL handling by overriding this hook, because shouldOverrideUrlLoading
		// is final; by default it returns the base class result.
		return shouldOverrideSafeUrlLoading(webView, url);
	}
}
