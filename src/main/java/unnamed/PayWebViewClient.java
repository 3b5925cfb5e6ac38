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

    public PayWebViewClient(WebPayActivity paramWebPayActivity, WebViewEx paramWebViewEx) {
        super(paramWebViewEx);
        this.activity = paramWebPayActivity;
    }

    public final void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
        WebPayActivity.getProgressBar(this.activity).setProgress(100);
        WebPayActivity.getProgressBar(this.activity).setVisibility(View.GONE);
    }

    public final void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
        WebPayActivity.getProgressBar(this.activity).setProgress(10);
        WebPayActivity.getProgressBar(this.activity).setVisibility(View.VISIBLE);
    }

    public final boolean shouldOverrideSafeUrlLoading(WebView paramWebView, String paramString) {
        if (paramString.startsWith("mbspay:")) {
            if (this.activity.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main") != null) {
                Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
                activity.startActivity(localIntent);
            }
        } else {
            if (paramString.startsWith("mailto")) {
                Intent localObject = new Intent();
                localObject.setAction("android.intent.action.VIEW");
                localObject.setData(Uri.parse(paramString));
                activity.startActivity(localObject);
            } else {
                if (paramString != null && paramString.endsWith(".apk")) {
                    Uri localUri = Uri.parse(paramString);
                    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
                    activity.startActivity(localIntent);
                } else {
                    if (!paramString.contains("weixin")) {
                        WebPayActivity.loadPage(activity, paramString);
                        return false;
                    }
                    try {
                        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
                        activity.startActivity(localIntent);
                    } catch (Exception localException) {
                        Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return true;
    }
}
