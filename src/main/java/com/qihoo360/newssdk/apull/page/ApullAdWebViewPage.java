/*
 * An activity that shows one web page whose address comes from the launching intent, with a
 * loading view, a network error view, a progress bar and a theme-dependent background. onCreate
 * reads the intent through initData and finishes at once if no URL is found. Otherwise it sets
 * window flags for the scene, inflates the layout, and has initView configure the WebView and
 * start loading. It then registers for global-control and theme callbacks, applies the theme and
 * shows the loading state. WebView callbacks later switch between the loading, page and error
 * views, with the isError flag deciding which one wins.
 */
package com.qihoo360.newssdk.apull.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.view.action.ApullActivityParamUtil;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.CommonWebViewClientEx;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.SettingPopupWindow;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;

import java.io.File;

public class ApullAdWebViewPage extends Activity implements GlobalControlInterface, ThemeChangeInterface {

    private final static boolean DEBUG = NewsSDK.isDebug();

    private final static String TAG = "AdWebViewPage";

    private CommonWebView mWebView;

    private CommonTitleBar mTitleBar;

    private ProgressBar mProgressBar;

    private View mTranslucentMask;

    /**
     * Set by onReceivedError and cleared when the error view is tapped; it stops onPageFinished,
     * which still fires after a failed load, from replacing the error view with the page.
     */
    private boolean isError;

    private LoadingView mLoadingView;

    private View mNetErrorView;

    /**
     * Page to load, taken from the intent; the settings popup also receives it.
     */
    private String url;

    private TemplateBase template;

    private SceneCommData sceneCommData;

    private View mRoot;

    /**
     * Theme id of the root scene; id 3 turns on the dimming mask in initTheme.
     */
    private int mThemeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no URL the activity finishes before any layout exists, so no view code runs.
        if (!initData()) {
            finish();
            return;
        }

        if (sceneCommData != null) {
            if (GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
                // Flags are OR-ed into the window's current attributes before the content view is
                // set.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                lp.flags |=  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }

        if (sceneCommData != null){
            if (GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
                getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }

        // initView and initTheme use findViewById results, so the layout must be inflated first.
        setContentView(R.layout.newssdk_page_ad_webview);

        initView();

        // Registration is keyed by the template's uniqueid, so it needs both objects; without
        // scene data the theme falls back to root scene 0, subscene 0.
        if (sceneCommData != null && template != null) {
            GlobalControlManager.registerGlobalChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene, template.uniqueid, this);
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        } else {
            initTheme(0, 0);
        }


        if (sceneCommData != null) {
            // The key is this instance's hash code as a string, so each open page registers
            // separately.
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.rootScene, sceneCommData.rootSubscene, "" + hashCode(), this);
        }

        // initView has already called loadUrl, but the web view stays hidden behind the loading
        // view until onPageFinished calls showWebView.
        showLoading();
    }

    /**
     * Builds the root background in layers: the theme attribute first, then, for the transparent
     * styles only, a color or image from BackgroundManager. It then themes the title bar and turns
     * the dimming mask on or off.
     */
    private void initTheme(int rootScene, int rootSubscene) {
        int rstyle = ThemeManager.getThemeRStyleWithScene(rootScene, rootSubscene);
        TypedArray ta = getResources().obtainTypedArray(rstyle);

        if (ta == null) {
            mRoot.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // The default 0x00ffffff has alpha 0, so a theme without this attribute leaves the root
        // fully transparent.
        int rootBgColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0x00ffffff);
        ta.recycle();
        mRoot.setBackgroundColor(rootBgColor);

        BackgroundManager.BackgroundItem backgroundItem = BackgroundManager.getBackground(rootScene, rootSubscene);
        // Custom scene backgrounds apply only to the two transparent styles; every other style
        // keeps the theme color.
        if (rstyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || rstyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
            if (backgroundItem != null && !TextUtils.isEmpty(backgroundItem.background)) {
                // type 0: color string
                if (backgroundItem.backgroundType == 0) {
                    mRoot.setBackgroundColor(Color.parseColor(backgroundItem.background));
                }
                // type 1: image file path
                if (backgroundItem.backgroundType == 1) {
                    try {
                        File backgroundFile = new File(backgroundItem.background);
                        // A missing file leaves the theme color from above in place.
                        if (backgroundFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(backgroundItem.background);
                            Drawable bg = new BitmapDrawable(bitmap);
                            mRoot.setBackgroundDrawable(bg);
                        }
                    } catch (Throwable t) {
                        // Any failure while parsing or decoding falls back to solid white.
                        mRoot.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        }

        if (mTitleBar != null) {
            mTitleBar.initTheme(rstyle);
        }

        mThemeId = ThemeManager.getThemeIdWithScene(rootScene, rootSubscene);

        // The mask is hidden by default on every call, so leaving theme 3 hides it again; for
        // theme 3 it becomes black at alpha 0x80.
        mTranslucentMask.setVisibility(View.GONE);
        if (mThemeId == 3) {
            mTranslucentMask.setVisibility(View.VISIBLE);
            mTranslucentMask.setBackgroundColor(0x80000000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is detached from its parent before destroy; removeAllViews also removes any
        // siblings in that container.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 传递进来的参数
     */
    private boolean initData() {
        Intent intent = getIntent();

        // The helper's URL takes priority; a plain "url" extra is tried only when it is empty.
        // sceneCommData and template may stay null, and later code checks for that.
        url = ApullActivityParamUtil.getUrlWithIntent(intent);

        sceneCommData = ApullActivityParamUtil.getSceneCommDataWithIntent(intent);

        template = ApullActivityParamUtil.getTemplateWithIntent(intent);

        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
        }

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view's history; only when there is none does the default
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mRoot = findViewById(R.id.adwebviewpage_root);
        mLoadingView = (LoadingView) findViewById(R.id.lv_ad_web_loading);
        mNetErrorView = findViewById(R.id.adwebviewpage_newswebview_error);
        mTitleBar = (CommonTitleBar) findViewById(R.id.adwebviewpage_newstitlebar);
        mTitleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.apull_common_titlebar_bg));
        mProgressBar = (ProgressBar) findViewById(R.id.adwebviewpage_pb_progress);
        mWebView = (CommonWebView) findViewById(R.id.adwebviewpage_newswebview);
        mTranslucentMask = findViewById(R.id.lv_ad_wev_translucentmask);
        mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_close));
        // Tapping the error view clears isError and reloads. The error view stays visible until
        // onPageFinished shows the page or onReceivedError fires again.
        mNetErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    isError = false;
                    mWebView.reload();
                }
            }
        });
        mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingPopupWindow.create(ApullAdWebViewPage.this, mRoot,  url).show();
            }
        });

        WebSettings settings = mWebView.getSettings();
        // If enabling JavaScript throws, the CommonWebView workaround runs and only JavaScript is
        // enabled again; setUseWideViewPort is skipped on that path.
        try {
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
        } catch (Exception e) {
            mWebView.fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            settings.setJavaScriptEnabled(true);
        }

        // The user agent keeps the system string and appends the SDK marker with NewsSDK's two
        // version values, e.g. "<ua> Qihoo NewsSDK/<sdk>/<app>".
        final String ua = settings.getUserAgentString();
        String webviewUserAgent;

        // The night marker depends on the scene's own theme id, while initTheme uses the root
        // scene's id.
        if (sceneCommData != null && ThemeManager.getThemeIdWithScene(sceneCommData.scene, sceneCommData.subscene) == 3) {
            webviewUserAgent = ua + " Qihoo NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion()
                    + "  NewsSDKConfigTheme/Night ";
        } else {
            webviewUserAgent = ua + " Qihoo NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion();
        }

        settings.setUserAgentString(webviewUserAgent);

        settings.setDomStorageEnabled(true);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new CommonWebViewClientEx() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap icon) {
                super.onPageStarted(webView, url, icon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after an error, so this check keeps the error view on
                // screen.
                if (!isError) {
                    showWebView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                showNetErrorView();
            }

            // Only URLs starting with "http" go to the base client; every other scheme returns
            // true, so the web view never loads it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;

                try {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (Throwable e) {

                }

                try {
                    // tel: and sms: links go to the system as ACTION_VIEW. Other schemes are
                    // dropped silently, and a missing handler is swallowed by the catch.
                    if (url.startsWith("tel:") || url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Throwable e) {

                }

                return handled;
            }
        });

        mWebView.setWebChromeClient(new CommonWebChromeClientEx() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 any running fade is cancelled and the bar is shown, so a new load
                // after a finished one shows the bar again.
                if (newProgress < 100) {
                    mProgressBar.clearAnimation();
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                mProgressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    mProgressBar.setProgress(100);
                    // At 100 the bar fades out over 600 ms. setFillAfter keeps it invisible while
                    // its visibility stays VISIBLE, which is why the branch above calls
                    // clearAnimation.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(600);
                    alphaAnimation.setFillAfter(true);
                    mProgressBar.startAnimation(alphaAnimation);
                }
            }
        });

        // Loading starts here, before showLoading in onCreate, but the client callbacks above
        // decide what is shown once results arrive.
        mWebView.loadUrl(url);

        /**
         * 设置文件下载监听器
         */
        mWebView.setDownloadListener(new MyDownLoadListener());

        try {
            // A failure here is ignored, so the page still loads without it.
            WebViewResourceHelper.addChromeResourceIfNeeded(this);
        } catch (Exception e)  {

        }
    }

    /**
     * showLoading, showWebView and showNetErrorView each make exactly one of the three views
     * visible and hide the other two. The null checks let them run even if a view is missing from
     * the layout.
     */
    private void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startLoading();
        }

        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }

        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.GONE);
        }
    }

    private void showWebView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stopLoading();
        }

        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }

        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.GONE);
        }
    }

    private void showNetErrorView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stopLoading();
        }

        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }

        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 实现文件下载监听
     *
     */
    class MyDownLoadListener implements DownloadListener {

        /**
         * The private constructor means only this activity creates the listener.
         */
        private MyDownLoadListener() {
        }

        /**
         * Every download is handed to the system as an ACTION_VIEW of its URL; MIME type, length
         * and the other arguments are ignored, and failures are swallowed.
         */
        @Override
        public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable e) {
            }
        }
    }

    /*******************************************GlobalControl Interface******************************************/
    @Override
    public void forceShowOnTopNotify(boolean show) {

    }

    @Override
    public void forceShowFullscreenNotify(boolean show) {
        // Unlike onCreate, this path calls setAttributes, so the change applies to a window that
        // is already showing. Hiding clears exactly the two flags that showing adds.
        if (show) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean hide) {

    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {

    }

    @Override
    public void forceJumpVideoDetailNotify(boolean force) {

    }

    /**
     * The arguments are ignored and the stored root scene is re-read; without scene data nothing
     * changes, which matches onCreate registering only when sceneCommData is non-null.
     */
    @Override
    public void onThemeChanged(int rootScene, int rootSubscene) {
        if (sceneCommData != null) {
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        }
    }
}
