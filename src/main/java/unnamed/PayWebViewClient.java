/*
 * WebView client for WebPayActivity. It drives the activity's progress bar between page start and
 * finish, and routes special URLs to other apps through ACTION_VIEW intents.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.valvifen.wallet.webview.WebPayActivity;
import com.valvifen.wallet.webview.WebViewClientEx;
import com.valvifen.wallet.webview.WebViewEx;

public final class PayWebViewClient extends WebViewClientEx {
    private WebPayActivity activity;

    public PayWebViewClient(WebPayActivity activity, WebViewEx webView) {
        super(webView);
        this.activity = activity;
    }

    /**
     * Finishing sets the bar full and hides it. onPageStarted shows it at 10, the same floor that
     * ProgressChromeClient keeps.
     */
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebPayActivity.getProgressBar(this.activity).setProgress(100);
        WebPayActivity.getProgressBar(this.activity).setVisibility(View.GONE);
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebPayActivity.getProgressBar(this.activity).setProgress(10);
        WebPayActivity.getProgressBar(this.activity).setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the URL is handled here and false after loadPage. Checks run in order. An
     * mbspay: link opens only if package com.chinamworld.main has a launch intent, and is
     * otherwise dropped. mailto links and links ending in .apk open by intent. Any other URL
     * containing weixin opens by intent, with a Toast if startActivity throws. Everything else
     * goes to WebPayActivity.loadPage.
     */
    public final boolean shouldOverrideSafeUrlLoading(WebView view, String url) {
        if (url.startsWith("mbspay:")) {
            if (this.activity.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main") != null) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(intent);
            }
        } else {
            if (url.startsWith("mailto")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else {
                if (url != null && url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    activity.startActivity(intent);
                } else {
                    if (!url.contains("weixin")) {
                        WebPayActivity.loadPage(activity, url);
                        return false;
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return true;
    }
}
