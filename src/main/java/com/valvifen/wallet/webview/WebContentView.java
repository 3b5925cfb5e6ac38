/*
 * Vertical container that builds a payment screen in code: a TitleBarLayout, then a 3dp horizontal
 * progress bar that starts hidden, then a WebViewEx. All three constructors call initLayout. The
 * activity later finds the progress bar and the web view by the ids set here, so those ids must
 * stay in step with its lookups.
 */
package com.valvifen.wallet.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valvifen.wallet.view.TitleBarLayout;

@SuppressWarnings("deprecation")
public class WebContentView extends LinearLayout {

	private TitleBarLayout titleBar;

	public WebContentView(Context context) {
		super(context);
		WebContentView.class.getSimpleName();
		initLayout();
	}

	public WebContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebContentView.class.getSimpleName();
		initLayout();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WebContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WebContentView.class.getSimpleName();
		initLayout();
	}

	private void initLayout() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xfff5f5f5);
		setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBarLayout(getContext(), null);
		addView(titleBar);

		LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (getContext().getResources().getDisplayMetrics().density * 3 + 0.5f));
		ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(progressLayoutParams);
		XmlResourceParser parser = null;
		try {
			// Any failure while loading or parsing this drawable is ignored, and the bar keeps its
			// default progress drawable.
			parser = getContext().getAssets().openXmlResourceParser(
					"assets/qp_wallet_progress_bar.xml");
			progressBar.setProgressDrawable(Drawable.createFromXml(getResources(), parser));
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the parser whether or not the drawable was created.
			if (parser != null) {
				parser.close();
			}
		}

		// The bar starts hidden, and nothing in this class makes it visible.
		progressBar.setVisibility(View.GONE);
		progressBar.setId(100003);
		addView(progressBar);

		WebViewEx webView = new WebViewEx(getContext());
		webView.setId(100001);
		addView(webView);
	}

	/**
	 * Delegates to the title bar created in initLayout, which must already have run.
	 */
	public void setTitleText(String text) {
		titleBar.setTitle(text);
	}
}
