/*
 * Hosts a WebView and is told when a page starts and finishes loading.
 */
package unnamed;

import android.webkit.WebView;

public interface WebPageView {
	public WebView getWebView();
	public void onPageStarted();
	public void onPageFinished();
}
