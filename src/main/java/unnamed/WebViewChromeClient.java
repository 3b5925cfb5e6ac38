package unnamed;

import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvifen.wallet.webview.WebViewEx;

public final class WebViewChromeClient extends WebChromeClient {
    private WebViewEx webView;

    private WebViewChromeClient(WebViewEx paramWebViewEx) {
        this.webView = paramWebViewEx;
    }

    public WebViewChromeClient(WebViewEx paramWebViewEx, byte paramByte) {
        this(paramWebViewEx);
    }

    public final void onGeolocationPermissionsShowPrompt(String paramString, GeolocationPermissions.Callback paramCallback) {
        paramCallback.invoke(paramString, true, false);
    }

    public final boolean onJsPrompt(WebView paramWebView, String paramString1, String paramString2, String paramString3, JsPromptResult paramJsPromptResult) {
        if ((paramWebView instanceof WebViewEx)) {
            if (WebViewEx.handleJsPrompt(this.webView, paramString2, paramJsPromptResult))
                return true;
        }

        return super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
    }

    public final void onProgressChanged(WebView paramWebView, int paramInt) {
        this.webView.injectJavascriptInterfaces(paramWebView);
        super.onProgressChanged(paramWebView, paramInt);
        if (WebViewEx.getChromeClient(this.webView) != null)
            WebViewEx.getChromeClient(this.webView).onProgressChanged(paramWebView, paramInt);
    }

    public final void onReceivedTitle(WebView paramWebView, String paramString) {
        this.webView.injectJavascriptInterfaces(paramWebView);
        if (WebViewEx.getChromeClient(this.webView) != null)
            WebViewEx.getChromeClient(this.webView).onReceivedTitle(paramWebView, paramString);
    }
}
