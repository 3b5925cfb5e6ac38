/*
 * Shows a web payment page. start puts a title and a URL into the intent and launches this
 * activity for a result. onCreate builds a WebContentView, looks up its progress bar and web view
 * by id, configures the web view and then loads the URL. Static accessors give the web client
 * helpers built with this activity access to the progress bar, the title and page loading. The
 * back key walks back through web history before leaving the activity.
 */
package com.valvifen.wallet.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.valvifen.wallet.thirdpay.BaseThirdPayActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.PayWebViewClient;
import unnamed.ProgressChromeClient;

public class WebPayActivity extends BaseThirdPayActivity {

	private ProgressBar progressBar;

	private WebViewEx webView;

	private String title;

	/**
	 * The static accessors let classes outside the activity reach its private fields and its
	 * private loadUrl.
	 */
	public static ProgressBar getProgressBar(WebPayActivity webPayActivity) {
		return webPayActivity.progressBar;
	}

	public static void loadPage(WebPayActivity webPayActivity, String url) {
		webPayActivity.loadUrl(url);
	}

	private void loadUrl(String url) {
		// Every load goes through here, so each page request sends the same fixed Referer header.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", "https://api.360pay.cn");
		webView.loadUrl(url,extraHeaders);
	}

	public static String getPageTitle(WebPayActivity webPayActivity) {
		return webPayActivity.title;
	}

	@SuppressLint("NewApi")
	public static void removeCookies(Context context) {
		// Before Lollipop, CookieSyncManager must be created before CookieManager is used and then
		// synced explicitly; from Lollipop on, flush persists the change instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// Only session cookies are removed; persistent cookies stay.
		cookieManager.removeSessionCookie();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}

	/**
	 * The keys "title" and "url" must match what onCreate reads back from the extras.
	 */
	public static void start(Activity activity, String title, String pageUrl, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", pageUrl);
		Intent intent = new Intent(activity, WebPayActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebContentView contentView = new WebContentView(this);
		setContentView(contentView);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Bundle extras = getIntent().getExtras();
		// Reads the extras written by start, so this activity should be launched through start.
		title = extras.getString("title");
		contentView.setTitleText(title);

		// findViewById finds 100003 only because setContentView above has already attached the
		// tree that WebContentView built.
		progressBar = (ProgressBar) this.findViewById(100003);
		// A max of 100 matches the 0 to 100 scale of WebView load progress.
		progressBar.setMax(100);

		webView = (WebViewEx) this.findViewById(100001);
		String url = extras.getString("url");

		// The clients are set before loadUrl at the end, so they also see the first page load.
		webView.setWebViewClient(new PayWebViewClient(this, webView));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.requestFocusFromTouch();
		webView.fixedAccessibilityInjectorException();
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// No cache is used, so every load fetches the page from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setDomStorageEnabled(true);

		String userAgentString = webView.getSettings().getUserAgentString();

		String webViewSign = ";qihooWallet";
		// Appends the marker string plus "/270" to the default agent, so an agent ending in
		// "Safari/537.36" becomes "...Safari/537.36;qihooWallet/270".
		String ua = userAgentString + webViewSign + "/" + 270;

		// The extra token is added only when the app runs under this exact package name.
		if ("com.qihoo.paymentmethod".equals(getPackageName())) {
			ua = ua + ";" + "360appstore";
		}
		webView.getSettings().setUserAgentString(ua);

		String model = android.os.Build.MODEL;
		// On API 11 and later, devices whose lowercase model name starts with the checked prefix
		// render the web view with a software layer. The null check protects toLowerCase.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && model != null) {
			String modelU = model.toLowerCase();
			if (modelU.startsWith("mi 2")) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through web history while there is history; otherwise the key falls through
		// to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
