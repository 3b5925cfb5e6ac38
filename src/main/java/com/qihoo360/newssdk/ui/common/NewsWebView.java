package com.qihoo360.newssdk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.WebViewTextSizeManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.utils.LoginUtil;
import com.qihoo360.newssdk.utils.NetUtil;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * The article web view of the detail pages. The page talks to it with console messages starting
 * with "$" (the same protocol as the portal web channel): "$news_details:{json}" gives the
 * article's share data, "$xxx:callback" questions are answered by calling the callback; every
 * message is first offered to the page's WebMessageHandler.
 */
public class NewsWebView extends CommonWebView {
    /** A callback the page names: a script function name or a dotted path to one. */
    public static final Pattern JS_CALLBACK = Pattern.compile("[A-Za-z_$][\\w$.]*");

    /** What a detail page shows: the article address and the scene it was opened from. */
    public static class WebInfoData {
        public SceneCommData sceneData;
        public TemplateBase otherData;
        public String url;
        public String rawurl;
        public String rptid;
        public String uniqueid;
        public String title;
        public String relate_api;
        public JSONObject zmt;

        public WebInfoData(SceneCommData sceneData) {
            this.sceneData = sceneData;
        }

        public void parseFrom(TemplateNews template) {
            if (template == null) {
                return;
            }
            otherData = template;
            url = template.url;
            rawurl = template.rawurl;
            rptid = template.rpt;
            uniqueid = template.uniqueid;
            title = template.title;
            relate_api = template.relate_api;
            zmt = template.zmt;
            if (sceneData == null) {
                sceneData = template.getSceneCommData();
            }
        }

        public void parseFrom(TemplateRelateNews template) {
            if (template == null) {
                return;
            }
            otherData = template;
            url = template.rawurl;
            rawurl = template.rawurl;
            rptid = template.rptid;
            uniqueid = template.uniqueid;
            title = template.title;
            relate_api = template.relate_api;
            zmt = template.zmt;
        }

        public String toJsonString() {
            JSONObject jo = new JSONObject();
            try {
                if (sceneData != null) {
                    jo.put("sceneData", sceneData.toJsonString());
                }
                if (otherData != null) {
                    jo.put("otherData", otherData.toJsonString());
                }
                jo.put("url", url);
                jo.put("rawurl", rawurl);
                jo.put("rptid", rptid);
                jo.put("uniqueid", uniqueid);
                jo.put("title", title);
                jo.put("relate_api", relate_api);
                jo.put("zmt", zmt);
            } catch (Exception e) {
            }
            return jo.toString();
        }

        public static WebInfoData createFromJson(String json) {
            try {
                JSONObject jo = new JSONObject(json);
                String scene = jo.optString("sceneData", null);
                WebInfoData data = new WebInfoData(scene != null ? SceneCommData.createFromJsonString(scene) : null);
                String other = jo.optString("otherData", null);
                if (other != null) {
                    data.otherData = TemplateBase.createFromJsonString(other);
                }
                data.url = jo.optString("url", null);
                data.rawurl = jo.optString("rawurl", null);
                data.rptid = jo.optString("rptid", null);
                data.uniqueid = jo.optString("uniqueid", null);
                data.title = jo.optString("title", null);
                data.relate_api = jo.optString("relate_api", null);
                data.zmt = jo.optJSONObject("zmt");
                return data;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Gets every page message first; true when it took it. */
    public interface WebMessageHandler {
        boolean handleWebMessage(WebView webView, String msg);
    }

    public interface IWebContentChanged {
        void onUrlChanged(String url);

        void onTitleChanged(String title);

        void onPageFinished(String url);
    }

    private Activity mActivity;
    private WebInfoData mWebInfoData;
    private CommonTitleBar mTitleBar;
    private ProgressBar mProgressBar;
    private LoadingView mLoadingView;
    private View mErrorView;
    private String mActivityName;
    private int mActivityTitleMode;
    private boolean mSupportNativeCmtList;
    private boolean mNightMode;
    private boolean mLoadError;
    private String mUploadImageCallback;
    private ShareNewsData mNewsData;
    private WebMessageHandler mWebMessageHandler;
    private IWebContentChanged mContentChanged;

    public NewsWebView(Context context) {
        super(context);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the page's views, sets the web view up and loads the article. */
    public void setNews(Activity activity, WebInfoData data, CommonTitleBar titleBar, ProgressBar progressBar,
                        LoadingView loadingView, View errorView) {
        mActivity = activity;
        mWebInfoData = data;
        mTitleBar = titleBar;
        mProgressBar = progressBar;
        mLoadingView = loadingView;
        mErrorView = errorView;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            settings.setJavaScriptEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUserAgentString(settings.getUserAgentString() + " Qihoo NewsSDK/" + NewsSDK.getNewsSdkVersion()
                + "/" + NewsSDK.getVersion());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        setWebViewClient(new CommonWebViewClientEx() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadError = false;
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                if (mContentChanged != null) {
                    mContentChanged.onUrlChanged(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mErrorView != null) {
                    mErrorView.setVisibility(mLoadError ? View.VISIBLE : View.GONE);
                }
                setNightMode(mNightMode);
                if (mContentChanged != null) {
                    mContentChanged.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadError = true;
                if (mErrorView != null) {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
        setWebChromeClient(new CommonWebChromeClientEx() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                handleMessage(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mContentChanged != null) {
                    mContentChanged.onTitleChanged(title);
                }
            }
        });

        if (data != null && !TextUtils.isEmpty(data.url)) {
            loadUrl(data.url);
        }
    }

    /** Gives one page message to the page's handler first, then answers the ones this view knows. */
    public boolean handleMessage(String message) {
        if (TextUtils.isEmpty(message) || !message.startsWith("$")) {
            return false;
        }
        if (mWebMessageHandler != null && mWebMessageHandler.handleWebMessage(this, message)) {
            return true;
        }
        if (message.startsWith("$news_details:")) {
            try {
                JSONObject json = new JSONObject(message.substring("$news_details:".length()));
                ShareNewsData newsData = new ShareNewsData();
                newsData.title = json.optString("title");
                newsData.content = json.optString("content");
                newsData.share_url = json.optString("share_url", getUrl());
                newsData.url = json.optString("url", getUrl());
                newsData.from = json.optString("from");
                newsData.icon_url = json.optString("icon_url");
                newsData.home_url = json.optString("home_url");
                newsData.claim_url = json.optString("claim_url");
                newsData.first_image_url = json.optString("first_image_url");
                newsData.type = json.optString("type");
                mNewsData = newsData;
                if (mTitleBar != null && newsData.checkDataToTitleBar()) {
                    mTitleBar.setHomeUrl(this, newsData.home_url);
                }
            } catch (Exception e) {
            }
            return true;
        }
        int colon = message.indexOf(':');
        if (colon > 0) {
            String question = message.substring(0, colon + 1);
            String callback = message.substring(colon + 1);
            String answer = null;
            if ("$isSupportCmtNative:".equals(question)) {
                answer = mSupportNativeCmtList ? "1" : "0";
            } else if ("$isLogin:".equals(question)) {
                answer = LoginUtil.isLogin(getContext()) ? "1" : "0";
            } else if ("$news_pic_mode:".equals(question)) {
                answer = NetUtil.isWifiConnected(getContext()) ? "0" : String.valueOf(NewsSDK.getNetworkTraffic());
            } else if ("$uploadImage:".equals(question)) {
                mUploadImageCallback = JS_CALLBACK.matcher(callback).matches() ? callback : null;
                return true;
            }
            if (answer != null && JS_CALLBACK.matcher(callback).matches()) {
                loadUrlForJs("javascript:" + callback + "(" + answer + ")");
                return true;
            }
        }
        return false;
    }

    public void loadUrlForJs(String js) {
        try {
            loadUrl(js);
        } catch (Exception e) {
        }
    }

    public void loadUrlWithLog(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void setNightMode(boolean night) {
        mNightMode = night;
        loadUrlForJs("javascript:window.setNightMode&&setNightMode(" + (night ? 1 : 0) + ")");
    }

    /** Hands a picked or taken picture (base64) to the page that asked for it. */
    public void uploadImageMsg(String base64) {
        if (!TextUtils.isEmpty(mUploadImageCallback)) {
            loadUrlForJs("javascript:" + mUploadImageCallback + "('" + base64 + "')");
        }
    }

    /** Follows the article's we-media account from the title bar; from names the button. */
    public void attention(String from) {
        loadUrlForJs("javascript:window.attention&&attention('" + from + "')");
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mWebInfoData.sceneData, "guanzhu",
                    from, SdkConst.getNewsCommonRuntimeReportUrl(), null, "");
        }
    }

    public void showClaimWindow(String from) {
        loadUrlForJs("javascript:window.showClaimWindow&&showClaimWindow('" + from + "')");
    }

    public void reportDislike() {
        loadUrlForJs("javascript:window.reportDislike&&reportDislike()");
    }

    public void reportClaim() {
        loadUrlForJs("javascript:window.reportClaim&&reportClaim()");
    }

    public void callWebScrollEvent(int y) {
        loadUrlForJs("javascript:window.onNativeScroll&&onNativeScroll(" + y + ")");
    }

    public void onActivityResume() {
        loadUrlForJs("javascript:window.onActivityResume&&onActivityResume()");
    }

    /** Goes back in the page history; false when there is none. */
    public boolean tryGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Text zoom (percent) for a WebViewTextSizeManager mode: 100 at MODE_NORMAL and 10 more or less
     * per step; modes outside MODE_MIN..MODE_LARGEST5 are held at the ends.
     */
    public int getTextZoomWithMode(int mode) {
        mode = Math.max(WebViewTextSizeManager.MODE_MIN, Math.min(WebViewTextSizeManager.MODE_LARGEST5, mode));
        return 100 + (mode - WebViewTextSizeManager.MODE_NORMAL) * 10;
    }

    public ShareNewsData getNewsData() {
        return mNewsData;
    }

    public WebInfoData getWebInfoData() {
        return mWebInfoData;
    }

    public void setOnWebMessageListener(WebMessageHandler handler) {
        mWebMessageHandler = handler;
    }

    public void setWebContentChangedListener(IWebContentChanged listener) {
        mContentChanged = listener;
    }

    public void setSupportNativeCmtList(boolean support) {
        mSupportNativeCmtList = support;
    }

    public void setActivityName(String name) {
        mActivityName = name;
    }

    public void setActivityTitleMode(int mode) {
        mActivityTitleMode = mode;
    }
}
