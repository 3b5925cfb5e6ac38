/*
 * Shows a single web page in a WebView, inside a title bar with a progress bar and a loading view
 * and an error view that replace each other. onCreate reads the intent through initData and closes
 * the page when it has no URL. It then sets window flags from the scene's global controls, and
 * initView configures the WebView and starts the load. initTheme colours the page for the root
 * scene, and the activity registers for global-control and theme callbacks. The isError flag is
 * shared between the WebView client callbacks and the retry click, which decides whether a
 * finished load reveals the page or leaves the error view. Page script can call VideoDetail to
 * open a video detail page built from JSON.
 */
package com.qihoo360.newssdk.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.CommonWebViewClientEx;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.SettingPopupWindow;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;

import org.json.JSONObject;

public class SimpleWebViewPage extends Activity implements GlobalControlInterface, ThemeChangeInterface {
    private static final String TAG = "AdWebViewPage";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Used here only for its uniqueid when registering for global control changes.
     */
    private TemplateBase template;
    private String url;
    private SceneCommData sceneCommData;

    private View mRoot;
    private int mThemeId;
    private View mTranslucentMask;
    private ProgressBar mProgressBar;
    private CommonWebView mWebView;
    private LoadingView mLoadingView;
    private View mNetErrorView;
    private CommonTitleBar mTitleBar;
    private String mTitle;

    /**
     * Set by onReceivedError and cleared by the retry click; onPageFinished reads it so a failed
     * load keeps the error view.
     */
    private boolean isError;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validation comes before setContentView, so a launch without a URL closes without
        // building any views.
        boolean valid = initData();
        if (!valid) {
            //参数错误，关闭页面
            finish();
            return;
        }
        // These flags change the attributes object before the content view exists;
        // forceShowFullscreenNotify instead calls setAttributes, because by then the window is
        // live.
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            this.getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        setContentView(R.layout.newssdk_page_ad_webview);
        initView();
        // Registering needs both the scene and the template's uniqueid. With neither present the
        // theme falls back to scene 0/0. Registration uses scene/subscene, while the theme uses
        // the root pair.
        if (sceneCommData != null && template != null) {
            GlobalControlManager.registerGlobalChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene, template.uniqueid, this);
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        } else {
            initTheme(0, 0);
        }
        // Must follow initView, which assigns mWebView.
        intiJsInterface();
        if (sceneCommData != null) {
            // The key is this instance's hash code, so each open page registers separately under
            // its root scene.
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.rootScene, sceneCommData.rootSubscene, "" + this.hashCode(), this);
        }
        // The WebView stays hidden behind the loading view until onPageFinished or onReceivedError
        // switches the state.
        showLoading();
    }

    @SuppressLint({"JavascriptInterface"})
    private void intiJsInterface() {
        // The page's script sees a VideoDetail object named JsVideoDetail; only its
        // @JavascriptInterface methods can be called.
        mWebView.addJavascriptInterface(new VideoDetail(this), "JsVideoDetail");
    }

    private void initTheme(int scene, int subscene) {
        // themeStyle is the id of a typed array; the root colour is read from it, with 0xFFFFFF as
        // the default.
        int themeStyle = ThemeManager.getThemeRStyleWithScene(scene, subscene);
        TypedArray ta = getResources().obtainTypedArray(themeStyle);
        if (ta == null) {
            mRoot.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        int backgroundColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xFFFFFF);
        ta.recycle();
        mRoot.setBackgroundColor(backgroundColor);
        BackgroundManager.BackgroundItem backgroundItem = BackgroundManager.getBackground(scene, subscene);
        // A custom background applies only to the two transparent styles with a non-empty value.
        // Type 0 parses the value as a colour string, and type 1 treats it as an image file path.
        // Any failure while loading the image falls back to opaque white.
        if ((themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE)
                && backgroundItem != null
                && !TextUtils.isEmpty(backgroundItem.background)) {
            // 0：纯色背景
            if (backgroundItem.backgroundType == 0) {
                mRoot.setBackgroundColor(Color.parseColor(backgroundItem.background));
            }
            // 1：图片背景
            if (backgroundItem.backgroundType == 1) {
                try {
                    String background = backgroundItem.background; //图片路径
                    File imgFile = new File(background);
                    if (imgFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(background);
                        mRoot.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                } catch (Throwable e) {
                    mRoot.setBackgroundColor(0xFFFFFFFF);
                }
            }
        }
        if (mTitleBar != null) {
            mTitleBar.initTheme(themeStyle);
        }
        mThemeId = ThemeManager.getThemeIdWithScene(scene, subscene);
        // The mask is hidden first, so that leaving theme 3 on a theme change removes it. Theme 3
        // covers the page with 0x80000000, a half-transparent black.
        mTranslucentMask.setVisibility(View.GONE);
        if (mThemeId == 3) {
            mTranslucentMask.setVisibility(View.VISIBLE);
            mTranslucentMask.setBackgroundColor(0x80000000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent and destroyed, then nulled, so the null checks
        // in later callbacks skip it.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private boolean initData() {
        boolean valid = true;
        Intent intent = getIntent();
        // The URL comes from the parameter helper first, then from a plain "url" extra. Only when
        // both are empty is the launch invalid; the scene data, template and title may still be
        // null.
        url = ActivityParamUtil.getUrlWithIntent(intent);
        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(intent);
        template = ActivityParamUtil.getTemplateWithIntent(intent);
        mTitle = ActivityParamUtil.getStringWithIntent(intent);
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first and leaves the page only when there is nothing
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mRoot = findViewById(R.id.adwebviewpage_root);
        mLoadingView = (LoadingView) findViewById(R.id.lv_ad_web_loading);
        mNetErrorView = findViewById(R.id.adwebviewpage_newswebview_error);
        mTitleBar = (CommonTitleBar) findViewById(R.id.adwebviewpage_newstitlebar);
        mTitleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));
        mProgressBar = (ProgressBar) findViewById(R.id.adwebviewpage_pb_progress);
        mWebView = (CommonWebView) findViewById(R.id.adwebviewpage_newswebview);
        mTranslucentMask = findViewById(R.id.lv_ad_wev_translucentmask);
        mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_close));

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
                SettingPopupWindow.create(SimpleWebViewPage.this, mRoot, url).show();
            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleBar.getSolidTextView().setText(mTitle);
        }

        // If turning on JavaScript throws, the WebView's accessibility workaround runs and
        // JavaScript is turned on again, outside the try.
        WebSettings settings = mWebView.getSettings();
        try {
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
        } catch (Exception e) {
            mWebView.fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            settings.setJavaScriptEnabled(true);
        }
        // Theme id 3 counts as night mode. The user agent always gets the SDK and host version
        // strings appended, and in night mode also a night-theme marker the page can detect.
        boolean nightmode = sceneCommData != null && ThemeManager.getThemeIdWithScene(sceneCommData.scene, sceneCommData.subscene) == 3;
        String userAgent = nightmode ?
                (settings.getUserAgentString() + " Qihoo NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion()
                        + "  NewsSDKConfigTheme/Night ")
                : (settings.getUserAgentString() + " Qihoo NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion());
        settings.setUserAgentString(userAgent);
        settings.setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new CommonWebViewClientEx() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the load succeeded, the loading view gives way to the page.
                if (!isError) { //如果OnReceivedError
                    //之后
                    //还是会
                    //执行
                    //finished
                    showWebView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag has to be set before showing the error view, so the onPageFinished call
                // that follows does not swap the page back in.
                isError = true;
                showNetErrorView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean r = true;
                try {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (Throwable e) {
                }
                try {
                    if (url.startsWith("tel:") || url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        SimpleWebViewPage.this.startActivity(intent);
                    }
                } catch (Throwable e) {
                }
                return r;
            }
        });

        mWebView.setWebChromeClient(new CommonWebChromeClientEx() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100, any running fade is cancelled and the bar is shown again. At 100 it
                // fades over 600 ms and stays faded through fillAfter, while its visibility stays
                // VISIBLE. For example, 40 shows the bar at 40%, and a later 100 fades it out.
                if (newProgress < 100) {
                    mProgressBar.clearAnimation();
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setProgress(100);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(600);
                    alphaAnimation.setFillAfter(true);
                    mProgressBar.startAnimation(alphaAnimation);
                }
            }
        });
        mWebView.loadUrl(url);
        // Downloads are not saved here; their URL is opened with ACTION_VIEW, and a failure is
        // ignored.
        mWebView.setDownloadListener(new MyDownLoadListener());
        try {
            // A failure here is ignored and does not stop the page from loading.
            WebViewResourceHelper.addChromeResourceIfNeeded(this);
        } catch (Exception e) {

        }
    }

    /**
     * The three show methods each make exactly one of the loading view, the WebView and the error
     * view visible. They check each view for null because onDestroy clears mWebView.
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
     * Runs on a WebView thread, not the UI thread. It reads the activity's sceneCommData, so its
     * value when the page calls in is the one used.
     */
    public class VideoDetail {
        Context mContext;

        VideoDetail(Context ctx) {
            mContext = ctx;
        }

        @JavascriptInterface
        public void openVideoDetail(String params) {
            // 用页面传入的JSON参数构造视频模板，并跳到视频详情页
            if (DEBUG)
                Log.d(TAG, "call openVideDetail , param = " + params);

            try {
                TemplateNews t = new TemplateNews();

                SceneCommData sd = sceneCommData;
                // The page's scene data is copied into new scene data, and its scene, refer and
                // root pairs are written into the template.
                SceneCommData scd = SceneCommData.getNewSceneData(sd);
                // JSON that cannot be parsed throws, and the catch below swallows it, so no page
                // opens. Missing keys such as rawUrl or t become empty strings through optString.
                JSONObject p = new JSONObject(params);
                t.scene = scd.scene;
                t.subscene = scd.subscene;
                t.referScene = scd.referScene;
                t.referSubscene = scd.referSubscene;
                t.rootScene = scd.rootScene;
                t.rootSubscene = scd.rootSubscene;
                t.rawurl = p.optString("rawUrl");
                t.videoUrl = p.optString("videoUrl");
                t.title = p.optString("t");
                t.from = p.optString("f");
                t.tt = 3;

                // The new scene data and the template travel as JSON strings under the keys the
                // video page reads.
                Bundle b = new Bundle();
                b.putString("extra_key_scene_comm_data", scd.toJsonString());
                b.putString("extra_key_initial_template", t.toJsonString());
                ActionJump.actionJumpVideoPage(SimpleWebViewPage.this, b);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean replace) {
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean jump) {
    }

    @Override
    public void forceShowOnTopNotify(boolean show) {
    }

    @Override
    public void forceShowFullscreenNotify(boolean show) {
        // Fullscreen and no-limits layout are switched on or off together, so the two flags always
        // match.
        if (show) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {
    }

    /**
     * Hands every download URL to an external viewer; if no app can take it, the error is
     * swallowed.
     */
    class MyDownLoadListener implements DownloadListener {

        private MyDownLoadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                SimpleWebViewPage.this.startActivity(intent);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onThemeChanged(int rootScene, int rootSubscene) {
        // The arguments are ignored; the stored root scene is read again, and nothing happens when
        // there is no scene data.
        if (sceneCommData != null) {
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        }
    }
}
