package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvifen.wallet.webview.WebPayActivity;

public final class ProgressChromeClient extends WebChromeClient {
    private WebPayActivity activity;

    public ProgressChromeClient(WebPayActivity paramWebPayActivity) {
        this.activity = paramWebPayActivity;
    }

    public final void onProgressChanged(WebView paramWebView, int paramInt) {
        super.onProgressChanged(paramWebView, paramInt);
        WebPayActivity.getProgressBar(this.activity).setVisibility(View.VISIBLE);
        if (paramInt < 10)
            paramInt = 10;
        WebPayActivity.getProgressBar(this.activity).setProgress(paramInt);
    }

    public final void onReceivedTitle(WebView paramWebView, String paramString) {
        super.onReceivedTitle(paramWebView, paramString);
        if ((!TextUtils.isEmpty(paramString)) && (TextUtils.isEmpty(WebPayActivity.getPageTitle(this.activity))))
            this.activity.setTitle(paramString);
    }
}
