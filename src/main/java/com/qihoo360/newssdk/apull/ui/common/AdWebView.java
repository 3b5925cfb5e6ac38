/*
 * Shows ad landing pages in a WebView and drives an optional loading view, retry view and progress
 * bar from page events. init installs a web client, a chrome client and a download listener. The
 * web client follows http links inside this view, hands tel: and sms: links to other apps, and
 * shows the retry view on a load error. The download listener also hands downloads to other apps,
 * and the chrome client scales progress onto the bar. A finished page is revealed by posting
 * MSG_PAGE_READY to a WeakHandler, whose handleMsg calls onWebViewReady. The build methods return
 * this for chaining.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.ILoadingView;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class AdWebView extends CommonWebView implements WeakHandler.IWeakHandleMsg {
    /**
     * This is read once, when the class loads, and gates the stack traces printed in
     * shouldOverrideUrlLoading.
     */
    public static boolean DEBUG = NewsSDK.isDebug();

    private static final int MSG_PAGE_READY = 1;

    private ILoadingView mLoading = null;
    private View mReloadView = null;
    private ProgressBar mProgressBar = null;
    /**
     * It is created with this view as its target, and its messages arrive in handleMsg.
     */
    private WeakHandler mWeakHandler;
    private boolean isError = false;
    /**
     * This is the top of the progress bar's scale. It stays 100 unless buildProgressBar finds a
     * positive max.
     */
    private int progressMax = 100;

    public AdWebView(Context context) {
        super(context);
        init();
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mWeakHandler = new WeakHandler(this);
        setWebViewClient(new NewsWebViewClient());
        setWebChromeClient(new NewsWebChromeClient());
        setDownloadListener(new NewsDownLoadListener());

        WebSettings webSettings = getSettings();
        // If any setting throws, the remaining ones in this block are skipped. The catch then
        // calls a CommonWebView helper and enables JavaScript again.
        try {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
        } catch (Exception e) {
            fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            webSettings.setJavaScriptEnabled(true);
        }
        try {
            // Failures here are ignored so that construction still completes.
            WebViewResourceHelper.addChromeResourceIfNeeded(getContext());
        } catch (Exception e) {
        }
    }

    public AdWebView buildProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
        if (mProgressBar != null) {
            int max = mProgressBar.getMax();
            // A max of 0 or less is ignored, which keeps the 100 scale.
            if (max > 0) {
                progressMax = max;
            }
        }
        return this;
    }

    public AdWebView buildRetryView(View reloadView) {
        mReloadView = reloadView;
        return this;
    }

    public AdWebView buildLoadingView(ILoadingView loading) {
        mLoading = loading;
        return this;
    }

    private void onWebViewError() {
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(GONE);
        }
        // INVISIBLE hides the page but keeps its layout space while the retry view shows.
        setVisibility(INVISIBLE);
        if (mReloadView != null) {
            mReloadView.setVisibility(VISIBLE);
        }
    }

    private void onWebViewReady() {
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
        if (mReloadView != null) {
            mReloadView.setVisibility(GONE);
        }
    }

    /**
     * This is the only public state switch of the three. shouldOverrideUrlLoading also calls it
     * when it follows an http link.
     */
    public void onWebViewLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(VISIBLE);
            mLoading.startLoading();
        }
        setVisibility(INVISIBLE);
        if (mReloadView != null) {
            mReloadView.setVisibility(GONE);
        }
    }

    private void onWebViewProgress(int p) {
        if (mProgressBar != null) {
            final ProgressBar progressBar = mProgressBar;
            // Multiplying before dividing keeps precision with small maxima. For example, with a
            // max of 1000, 37 becomes 370. With a max of 50, 37 becomes 1850 / 100 = 18, where
            // dividing first would give 0.
            p = p * progressMax / 100;
            // The bar reappears only while progress is incomplete. clearAnimation drops the
            // finished fade, whose fillAfter would otherwise keep the bar transparent.
            if (p < progressMax && progressBar.getVisibility() == GONE) {
                progressBar.clearAnimation();
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(p);
            // WebChromeClient reports 0 to 100, which is scaled above to the bar's max, so a
            // progress of 100 equals progressMax. When it is reached, the bar fades
            // over 600 ms and is then hidden.
            if (p == progressMax) {
                progressBar.setProgress(progressMax);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(600);
                alpha.setFillAfter(true);
                progressBar.startAnimation(alpha);
                progressBar.setVisibility(GONE);
            }
        }
    }

    @Override
    public void reload() {
        // The flag is cleared before reloading so that the retried page's onPageFinished can post
        // MSG_PAGE_READY.
        isError = false;
        super.reload();
    }

    @Override
    public void handleMsg(Message msg) {
        // Only MSG_PAGE_READY is handled, and any other code is ignored.
        switch (msg.what) {
            case MSG_PAGE_READY: {
                onWebViewReady();
                break;
            }
        }
    }

    class NewsWebViewClient extends WebViewClient {

        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Unsupported-scheme errors do not show the retry view. Any other error sets isError,
            // which stays set until reload() and stops
            // onPageFinished from showing the page.
            if (errorCode != ERROR_UNSUPPORTED_SCHEME) {
                isError = true;
                onWebViewError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null == view || null == url) {
                return false;
            }

            try {
                // Web links are loaded in this view with the loading state shown. The method then
                // still returns false, the same as for any unmatched scheme.
                if (url.startsWith("http") ||
                        url.startsWith("https")) {
                    loadUrl(url);
                    onWebViewLoading();
                } else if (url.startsWith("tel:") ||
                        url.startsWith("sms:")) {
                    // tel: and sms: links go to whichever app handles ACTION_VIEW, and returning
                    // true keeps the WebView from loading them. If startActivity throws, the catch
                    // swallows it and false is returned.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!isError) {
                // Removing any pending message first means several finishes in quick succession
                // post only one message. Even with a delay of 0, onWebViewReady runs on a later
                // pass of the handler's looper, not inside this callback.
                mWeakHandler.removeMessages(MSG_PAGE_READY);
                Message msg = mWeakHandler.obtainMessage(MSG_PAGE_READY);
                mWeakHandler.sendMessageDelayed(msg, 0);
            }
        }
    }

    class NewsWebChromeClient extends CommonWebChromeClientEx {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress is the raw 0 to 100 value, which onWebViewProgress rescales to the bar.
            onWebViewProgress(newProgress);
        }
    }

    class NewsDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                // The view never downloads files itself. The URL is handed to any app that can
                // view it, and failures such as having no matching app are dropped silently.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Throwable e) {

            }
        }
    }
}
