/*
 * Runs a script in a WebViewEx by loading a javascript: URL. A try/catch wrapper swallows script
 * errors, and any Throwable from loadUrl is swallowed too.
 */
package unnamed;

import com.valvifen.wallet.webview.WebViewEx;

public final class JsRunnable implements Runnable {
    private WebViewEx webView;

    public JsRunnable(WebViewEx webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    private final String script;

    public final void run() {
        try {
            this.webView.loadUrl("javascript:try{" + this.script + "}catch(e){}");
        } catch (Throwable t) {
        }
    }
}
