/*
 * Chrome client that feeds page load progress and received titles into WebPayActivity.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvifen.wallet.webview.WebPayActivity;

public final class ProgressChromeClient extends WebChromeClient {
    private WebPayActivity activity;

    public ProgressChromeClient(WebPayActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        WebPayActivity.getProgressBar(this.activity).setVisibility(View.VISIBLE);
        // Values below 10 are raised to 10, the value shown at page start, so the bar never moves
        // back; for example, 3 shows as 10.
        if (newProgress < 10)
            newProgress = 10;
        WebPayActivity.getProgressBar(this.activity).setProgress(newProgress);
    }

    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A received title is used only when it is not empty and the activity has no page title of
        // its own.
        if ((!TextUtils.isEmpty(title)) && (TextUtils.isEmpty(WebPayActivity.getPageTitle(this.activity))))
            this.activity.setTitle(title);
    }
}
