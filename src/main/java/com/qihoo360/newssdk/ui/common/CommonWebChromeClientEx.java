/*
 * Routes WebView chrome callbacks to CommonWebView: JavaScript interfaces are injected again on
 * each progress change and when a title arrives, and prompts go to the view's handler first.
 */
package com.qihoo360.newssdk.ui.common;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CommonWebChromeClientEx extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		try {
			if (view instanceof CommonWebView) {
				((CommonWebView) view).injectJavascriptInterfaces(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors while injecting are printed and progress reporting still proceeds.
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * 交给CommonWebView处理JS接口调用
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		try {
			// A true result means the prompt was consumed as an interface call; otherwise, or if
			// handling throws, the default prompt behaviour runs.
			if (view instanceof CommonWebView && ((CommonWebView) view).handleJsInterface(view, url, message, defaultValue, result)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	/**
	 * 收到标题时再次注入接口
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
		try {
			if (view instanceof CommonWebView) {
				((CommonWebView) view).injectJavascriptInterfaces(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
