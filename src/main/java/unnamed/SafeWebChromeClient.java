/*
 * Forwards WebView chrome callbacks to SafeWebView when the view is one. Progress and title
 * changes both become onPageStateChanged, and JS prompts go to handleJsPrompt first. Exceptions
 * thrown by SafeWebView are printed so they never escape into the WebView callback.
 */
package unnamed;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.magic.ui.SafeWebView;

public class SafeWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView webView, int i) {
        try {
            if (webView instanceof SafeWebView) {
                ((SafeWebView) webView).onPageStateChanged(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onProgressChanged(webView, i);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        try {
            // A true result means SafeWebView has answered the prompt, so returning true stops the
            // default prompt handling. Otherwise the superclass handles the prompt.
            if (webView instanceof SafeWebView && ((SafeWebView) webView).handleJsPrompt(webView,s, s1, s2, jsPromptResult)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    /**
     * Unlike onProgressChanged, the title callback does not call the superclass after notifying
     * SafeWebView.
     */
    @Override
    public void onReceivedTitle(WebView webView, String s) {
        try {
            if (webView instanceof SafeWebView) {
                ((SafeWebView) webView).onPageStateChanged(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
