package com.valvifen.wallet.webview;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet's WebView: keeps the JavaScript interfaces it was given so they can be injected again
 * after each navigation, and drops the platform's own bridges.
 */
public class WebViewEx extends WebView {

	private final Map<String, Object> jsInterfaces = new HashMap<String, Object>();

	public WebViewEx(Context context) {
		super(context);
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		jsInterfaces.put(name, object);
		super.addJavascriptInterface(object, name);
	}

	public void injectJavascriptInterfaces(WebView view) {
		for (Map.Entry<String, Object> entry : jsInterfaces.entrySet()) {
			view.addJavascriptInterface(entry.getValue(), entry.getKey());
		}
	}

	public void fixedAccessibilityInjectorException() {
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
	}
}
