/*
 * Chrome client for a WebViewEx. It lets the view inject its JavaScript interfaces on each
 * progress and title event, and handles JS prompts through WebViewEx first. It also asks the user
 * about geolocation, and forwards progress and titles to the chrome client that the WebViewEx
 * holds.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

    /**
     * Shows a non-cancelable dialog naming the requesting origin. The answer goes to the callback
     * with retain false, so the choice is not kept beyond the current page.
     */
    public final void onGeolocationPermissionsShowPrompt(final String paramString, final GeolocationPermissions.Callback paramCallback) {
        new AlertDialog.Builder(this.webView.getContext())
                .setMessage(paramString + " wants to use your device location.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        paramCallback.invoke(paramString, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        paramCallback.invoke(paramString, false, false);
                    }
                })
                .show();
    }

    /**
     * A prompt is consumed when WebViewEx.handleJsPrompt returns true for it; otherwise the
     * default WebChromeClient handling runs.
     */
    public final boolean onJsPrompt(WebView paramWebView, String paramString1, String paramString2, String paramString3, JsPromptResult paramJsPromptResult) {
        if ((paramWebView instanceof WebViewEx)) {
            if (WebViewEx.handleJsPrompt(this.webView, paramString2, paramJsPromptResult))
                return true;
        }

        return super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
    }

    public final void onProgressChanged(WebView paramWebView, int paramInt) {
        // Injection runs on every progress step, before the event is passed to the chrome client
        // held by the WebViewEx, if there is one.
        this.webView.injectJavascriptInterfaces(paramWebView);
        super.onProgressChanged(paramWebView, paramInt);
        if (WebViewEx.getChromeClient(this.webView) != null)
            WebViewEx.getChromeClient(this.webView).onProgressChanged(paramWebView, paramInt);
    }

    /**
     * Unlike onProgressChanged, this does not call the base handler; the title only reaches the
     * held chrome client.
     */
    public final void onReceivedTitle(WebView paramWebView, String paramString) {
        this.webView.injectJavascriptInterfaces(paramWebView);
        if (WebViewEx.getChromeClient(this.webView) != null)
            WebViewEx.getChromeClient(this.webView).onReceivedTitle(paramWebView, paramString);
    }
}
