/*
 * Hosts a channel's web page inside a vertical layout and bridges that page to native features.
 * start() inflates the WebView, sets its settings, user agent and login cookies, then loads the
 * channel URL with uid and sign appended. The page talks to native code by writing strings to the
 * JavaScript console: PortalWebChromeClient passes them to handleMessage, which answers by running
 * javascript: URLs through loadUrlForJs. Image upload takes two steps: showOptions starts a camera
 * or gallery activity, and the static onActivityResultReceiver later gets the forwarded result and
 * pushes a Base64 image back to the page. The WebView, activity, camera file path and source
 * intent are static, so every instance shares them and the most recent constructor, start() or
 * showOptions() call decides which page and activity they refer to.
 */
package com.qihoo360.newssdk.page.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.LoginSyncInterface;
import com.qihoo360.newssdk.control.sync.ShareStatusManager;
import com.qihoo360.newssdk.control.sync.ShareSyncInterface;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.ShareNewsUtilV2;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.utils.AuthHelper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.IPUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives theme, login, share and view-control callbacks. start() registers it with
 * ShareStatusManager and ViewStatusSync, a "$login:" message registers it with LoginStatusManager,
 * and onDestroy() unregisters it from the share and login managers.
 */
public class NewsPortalWebview extends LinearLayout implements ThemeChangeInterface, LoginSyncInterface, ShareSyncInterface, ViewControlInterface, WeakHandler.IWeakHandleMsg {

    private static final String TAG = "NewsPortalWebview";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Channel id taken from the TemplateChannel; when it is empty, start() returns before building
     * any view.
     */
    protected String mChannel;// 通道
    /**
     * Replaced by the constructor argument; start() needs scene > 0, and scene and subscene form
     * part of the ViewStatusSync registration key.
     */
    protected SceneCommData mSceneCommData = new SceneCommData();

    /**
     * Both request codes are used when launching the camera or gallery and again in
     * onActivityResultReceiver to tell the two results apart, so they must stay distinct.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    /**
     * Static so the static receiver can reach it; it holds the activity passed to the most
     * recently constructed instance and is used for dialogs, activity launches and gallery saves.
     */
    private static Activity mActivity;
    /**
     * Output path the camera was told to write to; set in showOptions before capture and read by
     * the receiver, which prefers this file when it exists.
     */
    private static String filePath;
    /**
     * Last intent launched for an image, passed to BitmapUtil.retrievePath when the camera file is
     * not found.
     */
    private static Intent mSourceIntent = null;
    private static final String DEFAULT_UA = "mobilesafe/business";
    /**
     * Full user agent built in start(); getMediaVData reports the same string to the page.
     */
    private String mUa;
    private TemplateChannel mChannelObj;
    private String mUrl;
    /**
     * Name of a page function that the share callbacks call with true or false; while it is null
     * or empty those callbacks only log.
     */
    private String mShareCallback = null;
    /**
     * Filled by a "$news_details:" message; the ShareParams messages share it, so a share does
     * nothing until the page has sent details.
     */
    private ShareNewsData mNewsData;
    /**
     * Assigned only in start(); the chrome client uses it without a null check, so progress events
     * are expected only after start() has built the views.
     */
    private ProgressBar mProgressBar;

    /**
     * Static receiver for the custom upload action. It reads the extras requestCode (default -1,
     * which matches neither code), resultCode (default 0, which is not RESULT_OK) and data; any
     * result other than RESULT_OK is ignored.
     */
    public static final BroadcastReceiver onActivityResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !(intent.getAction() == null) && intent.getAction()
                    .equals("ACTION_QIHOO_NEWSDK_UPLOADIMG_ONACTIVITYRESULT")) {
                int requestCode = intent.getIntExtra("requestCode", -1);
                int resultCode = intent.getIntExtra("resultCode", 0);
                Intent data = intent.getParcelableExtra("data");
                if (resultCode == Activity.RESULT_OK) { // 成功
                    if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) { // 相机
                        try {
                            Bitmap bitmap = null;
                            // The camera was asked to write to filePath; when that file is not
                            // there, the path is worked out from the launch intent and the result
                            // intent instead.
                            if (filePath != null && BitmapUtil.isFileExists(filePath)) {
                                bitmap = BitmapUtil.getBitmap(filePath);
                            } else {
                                String picPath = BitmapUtil.retrievePath(mActivity, mSourceIntent, data);
                                if (picPath != null) {
                                    bitmap = BitmapUtil.getBitmap(picPath);
                                }
                            }
                            if (bitmap != null) {
                                // The full-size picture is saved to the gallery under a name made
                                // from the current milliseconds plus ".jpg".
                                String bitmapFileName = System.currentTimeMillis() + ".jpg";
                                BitmapUtil.saveImageToGallery(mActivity, bitmap, bitmapFileName);
                                // Only a copy compressed with the bounds 300 and 400 is
                                // Base64-encoded, so the javascript: URL carrying it stays much
                                // smaller than the full picture.
                                Bitmap smallBitmap = BitmapUtil.ratioCompressBitmap(bitmap, 300, 400);
                                String bitmapBase64Encode = BitmapUtil.bitmapToBase64(smallBitmap);
                                if (DEBUG) {
                                    Log.d(TAG, "Base64的Bitmap数据：" + bitmapBase64Encode);
                                }
                                if (bitmapBase64Encode != null) {
                                    uploadImageMsg(bitmapBase64Encode);
                                }
                            }

                        } catch (Exception e) {

                        }
                    } else if (requestCode == REQUEST_CODE_PICK_IMAGE) { // 相册
                        // Gallery results need the returned intent; afterChosePic turns it into a
                        // file name, and a null name means nothing is sent.
                        if (data != null) {
                            try {
                                if (DEBUG) {
                                    Log.d("UPLOADIMG", "requestCode=    " + requestCode);
                                }
                                String bitmapFileName = BitmapUtil.afterChosePic(data, mActivity);
                                if (DEBUG) {
                                    Log.d(TAG, "pick image filename:" + bitmapFileName);
                                }
                                if (bitmapFileName != null) {
                                    if (DEBUG) {
                                        Log.d(TAG, "fileName" + bitmapFileName);
                                    }
                                    // The loaded bitmap goes straight into compression; if loading
                                    // fails, the exception ends in the catch below and nothing is
                                    // uploaded.
                                    Bitmap smallBitmap = BitmapUtil.ratioCompressBitmap(BitmapUtil.getBitmap(bitmapFileName), 300, 400);
                                    String bitmapBase64Encode = BitmapUtil.bitmapToBase64(smallBitmap);
                                    if (DEBUG) {
                                        Log.d(TAG, "Base64的Bitmap数据：" + bitmapBase64Encode);
                                    }
                                    if (DEBUG) {
                                        Log.d("UPLOADIMG", "uploadImageMsg=    " + bitmapBase64Encode);
                                    }
                                    if (bitmapBase64Encode != null) {
                                        uploadImageMsg(bitmapBase64Encode);
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }

                    }
                }
            }

        }
    };

    /**
     * Only stores its inputs and loads nothing; start() must be called to build the WebView and
     * load the page. The activity goes into the shared static field.
     */
    public NewsPortalWebview(Context context, SceneCommData sceneCommData, TemplateChannel channelObj, Activity activity) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        mActivity = activity;
        this.mSceneCommData = sceneCommData;
        mChannelObj = channelObj;

        // A null channelObj leaves mChannel and mUrl null, so start() later returns early.
        if (mChannelObj != null) {
            mChannel = mChannelObj.channelId;
            mUrl = mChannelObj.url;
        }
    }

    /**
     * Builds and loads the page in a fixed order: views, settings, user agent, login cookie,
     * network-type cookie, URL with query, registrations, clients, then loadUrl. Settings and
     * cookies come before loadUrl so the first request already carries them.
     */
    public void start() {
        if (DEBUG) {
            Log.d(TAG, "start channel=" + mChannel);
        }

        // When this returns early, no views are inflated and mProgressBar and the WebView keep
        // their earlier values.
        if (mSceneCommData.scene <= 0 || TextUtils.isEmpty(mChannel)) {
            return;
        }
        View view = inflate(getContext(), R.layout.newssdk_layout_webview, this);
        mProgressBar = (ProgressBar) findViewById(R.id.fragment_webview_progress);
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        // Writes the static WebView field, so from here on the static helpers loadUrlForJs and
        // uploadImageMsg act on this instance's page.
        mWebView = (CommonWebView) view.findViewById(R.id.fragment_webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        // On devices where enabling JavaScript throws, the WebView's accessibility injector is
        // patched and the call is tried once more; a second failure propagates out of start().
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            /* 部分机型开启JS时抛异常，修复后重试 */
            mWebView.fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            webSettings.setJavaScriptEnabled(true);
        }

        // DOM storage is on, zoom is off, and the page is laid out in a single column at
        // wide-viewport width.
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 加入SDK标识
        mUa = webSettings.getUserAgentString() + " Qihoo " + "NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion();
        // The resulting agent has the form "<base UA> Qihoo NewsSDK/<sdk version>/<app version>",
        // which lets pages detect that they run inside the SDK.
        if (!TextUtils.isEmpty(mUa)) {
            webSettings.setUserAgentString(mUa);
        }

        if (DEBUG) {
            Log.d(TAG, "ua = " + webSettings.getUserAgentString());
        }

        // Login cookies are written for the original channel URL before the query is appended;
        // nothing is written unless the host is on the allowed domain list.
        updateLoginInfoToCookie(mUrl);

        // A cookie says wifi only when the device is connected and the connection is wifi; every
        // other state, including offline, counts as non-wifi.
        String nettype = "";
        if (NetUtil.isConnected(getContext()) && NetUtil.isWifiConnected(getContext())) {
            nettype = "360_mse_nettype=wifi";
        } else {
            nettype = "360_mse_nettype=non-wifi";
        }
        // From Lollipop on, mixed HTTP/HTTPS content and third-party cookies are allowed, since
        // both default to off there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(nettype);
        if (!TextUtils.isEmpty(mUrl)) {
            syncCookie(getContext(), mUrl, list);

            mUrl = mUrl + "?uid=" + NewsSDK.getMid() + "&sign=" + NewsSDK.getAppKey();

            // The registration key is the MD5 of the final URL, so view-control events are matched
            // by scene, subscene and that exact URL.
            ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, StringUtils.md5(mUrl), this);
        }

        ShareStatusManager.register(this);

        // Each callback is forwarded to a protected method of this class, so subclasses change
        // page behaviour by overriding those methods instead of replacing the client.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                NewsPortalWebview.this.onPageFinished(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                NewsPortalWebview.this.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                NewsPortalWebview.this.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return NewsPortalWebview.this.shouldOverrideUrlLoading(view, url);
            }
        });

        // This chrome client is the only way page messages reach handleMessage, because it
        // forwards console output.
        mWebView.setWebChromeClient(new PortalWebChromeClient());

        // With an empty URL the WebView is set up, but nothing is loaded and no ViewStatusSync
        // registration is made.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Dispatches one console message from the page. Checks run in order and the first match wins;
     * replies are javascript: calls built from the message's callback name. Any exception,
     * including bad substring indexes, is swallowed, and the page then gets no reply.
     */
    protected void handleMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                if (DEBUG) {
                    LogX.logDebug(TAG, "message === " + message);
                }

                // contains() makes any message with this text anywhere open the photo dialog, and
                // it is tested before every other prefix.
                if (message.startsWith("$showFaceMeOptions") || message.contains("showFaceMeOptions")) {
                    showOptions();
                } else if (message.startsWith("$news_details:")) {
                    // The text after the prefix must be a JSON object; if it is invalid, the
                    // method returns and keeps any earlier share data.
                    String data = message.substring("$news_details:".length());
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    mNewsData = new ShareNewsData();
                    mNewsData.title = json.optString("title");
                    mNewsData.content = json.optString("content");
                    mNewsData.from = json.optString("from");
                    mNewsData.article_id = json.optString("article_id");
                    mNewsData.icon_url = json.optString("icon_url");
                    mNewsData.home_url = json.optString("home_url");

                    mNewsData.claim_url = json.optString("claim_url");
                    mNewsData.first_image_url = json.optString("first_image_url");
                    mNewsData.share_url = json.optString("share_url");
                    mNewsData.type = json.optString("type");
                    mNewsData.zmt_head_img_url = json.optString("zmt_head_img_url");
                    mNewsData.c = json.optString("c");
                    // The share URL is the page currently shown, not a field from the JSON.
                    mNewsData.url = mWebView.getUrl();
                    if (DEBUG) {
                        LogX.logDebug(TAG, "get share data from h5: " + mNewsData.toJsonString());
                    }
                } else if (message.startsWith("is360SeSupportLocalShare&") && (NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2())) {
                    int startIndex = "is360SeSupportLocalShare&".length();
                    if (message.length() > startIndex) {
                        String callStr = message.substring(startIndex);
                        loadUrlForJs("javascript:" + callStr + "(true)");
                    }
                } else if (message.startsWith("$toWebNative:")) {
                    // The JSON after the prefix becomes a WebInfoData, tagged with this view's
                    // scene data, and is opened as a new web page through ActionJump.
                    String weChatFriendData = message.substring("$toWebNative:".length());
                    NewsWebView.WebInfoData webInfoData = NewsWebView.WebInfoData.createFromJson(weChatFriendData);
                    webInfoData.sceneData = mSceneCommData;
                    ActionJump.actionJumpWebByWebInfo(mActivity, webInfoData);
                } else if (message.startsWith("ShareParams") && (NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2())) {
                    // The payload sits between the first '=' and the last '&'. Example:
                    // "ShareParams4QQFriend=ABC&x" gives "ABC" after startIndex is moved past '='.
                    int startIndex = message.indexOf("=");
                    int endIndex = message.lastIndexOf("&");
                    if (startIndex > 0 && endIndex > startIndex && endIndex < message.length()) {
                        startIndex += 1;
                        String guestBookJson = message.substring(startIndex, endIndex);
                        try {
                            // The payload is Base64-decoded, URL-decoded as UTF-8, then parsed as
                            // JSON; any failure ends in the catch and no share happens.
                            String byte64Decode = new String(Base64.decode(guestBookJson, Base64.DEFAULT));
                            String decode = URLDecoder.decode(byte64Decode, "UTF-8");
                            if (DEBUG) {
                                LogX.logDebug(TAG, "json:" + decode);
                            }
                            JSONObject jsonObject = new JSONObject(decode);
                            jsonObject.optString("content");
                            // The share target comes from the text right after "ShareParams";
                            // ShareNewsUtilV2 is used when V2 is enabled, otherwise ShareNewsUtil
                            // with a target constant. A "ShareParams" prefix that matches none of
                            // these names shares nothing.
                            if (mNewsData != null) {
                                mNewsData.sharePosition = "detail_middle";
                                if (message.startsWith("ShareParams4WXFriend")) {
                                    if (NewsSDK.isSupportShareV2()) {
                                        ShareNewsUtilV2.shareToWechat(getContext(), mNewsData);
                                    } else {
                                        ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_WEIXINPENGYOU");
                                    }
                                } else if (message.startsWith("ShareParams4WXCircle")) {
                                    if (NewsSDK.isSupportShareV2()) {
                                        ShareNewsUtilV2.shareToTimeline(getContext(), mNewsData);
                                    } else {
                                        ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_WEIXINPENGYOUQUAN");
                                    }
                                } else if (message.startsWith("ShareParams4QQFriend")) {
                                    if (NewsSDK.isSupportShareV2()) {
                                        ShareNewsUtilV2.shareToQQ(getContext(), mNewsData);
                                    } else {
                                        ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_QQ");
                                    }
                                } else if (message.startsWith("ShareParams4QQZone")) {
                                    if (NewsSDK.isSupportShareV2()) {
                                        ShareNewsUtilV2.shareToQZone(getContext(), mNewsData);
                                    } else {
                                        ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_QQZONE");
                                    }
                                } else if (message.startsWith("ShareParams4SinaWB")) {
                                    if (NewsSDK.isSupportShareV2()) {
                                        ShareNewsUtilV2.shareToWeibo(getContext(), mNewsData);
                                    } else {
                                        ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_XINLANGWEIBO");
                                    }
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    // Query messages need the word "callback" and a valid function name. Example:
                    // "$isLogin:{callback:cb}" yields cb and the reply "javascript:cb(1)" or
                    // "javascript:cb(0)".
                    String callBackFun = getFunction(message);
                    if (!TextUtils.isEmpty(callBackFun) && !TextUtils.isEmpty(message) && message.contains("callback")) {
                        if (message.startsWith("$apullSdkVersion:")) {
                            // Version replies use a fixed string wrapped in single quotes, so the
                            // page gets a JS string; the other replies are pasted in unquoted.
                            String versionString = "1.2.2";
                            loadUrlForJs("javascript:" + callBackFun + "('" + versionString + "')");
                        } else if (message.startsWith("$news_pic_mode:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isNewsPicMode() + ")");
                        } else if (message.startsWith("$isSupportCmtNative:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isSupportCmtNative() + ")");
                        } else if (message.startsWith("$isSupportNativeScroll:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isSupportNativeScroll() + ")");
                        } else if (message.startsWith("$isSupportAttention:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isSupportAttention() + ")");
                        } else if (message.startsWith("$isLogin:")) {
                            // When login is not supported, this query gets no reply at all instead
                            // of 0.
                            if (NewsSDK.isSupportLogin()) {
                                loadUrlForJs("javascript:" + callBackFun + "(" + isLogin(getContext()) + ")");
                            }
                        } else if (message.startsWith("$getLoginInfo:")) {
                            // Returns "" when login is unsupported or no Q/T pair is available,
                            // which produces the call "cb()" with no argument.
                            loadUrlForJs("javascript:" + callBackFun + "(" + getLoginInfoQTJson(getContext()) + ")");
                        } else if (message.startsWith("$isNativeImageSupport:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isNativeImageSupport() + ")");
                        } else if (message.startsWith("$isNativeVideoSupport:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isNativeVideoSupport() + ")");
                        } else if (message.startsWith("$login:")) {
                            if (NewsSDK.isSupportLogin()) {
                                LoginInterface loginInterface = NewsSDK.getLoginInterface();
                                if (loginInterface != null) {
                                    //调用接口进行登录
                                    Bundle bundle = new Bundle();
                                    // The login UI is started with an empty Bundle, and this view
                                    // registers for results so that onSuccess(Bundle) can refresh
                                    // cookies afterwards.
                                    loginInterface.doLogin(getContext(), bundle);
                                    LoginStatusManager.register(this);
                                    // The page gets true as soon as login starts, not after it
                                    // succeeds; the outcome arrives only through the new cookies.
                                    loadUrlForJs("javascript:" + callBackFun + "(true)");
                                }
                            }
                        } else if (message.startsWith("$getInfoForMediv:")) {
                            // Device details are sent only when the current page's host passes
                            // checkSafeUrl; other pages get no reply.
                            if (checkSafeUrl(mWebView.getUrl())) {
                                loadUrlForJs("javascript:" + callBackFun + "(" + getMediaVData() + ")");
                            }
                        } else if (message.startsWith("$isSupportSearch:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + getSupportSearch() + ")");
                        } else if (message.startsWith("$isSupportFeedback:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isSupportFeedback() + ")");
                        } else if (message.startsWith("$isSupportCommentBarShare:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isSupportCommentBarShare() + ")");
                        } else if (message.startsWith("$isSupportCommentBarFavourite:")) {
                            loadUrlForJs("javascript:" + callBackFun + "(" + isSupportCommentBarFavourite() + ")");
                        }
                    } else if (message.startsWith("$search") && message.contains("query")) {
                        int indexStart = message.lastIndexOf("query:");
                        int indexEnd = message.indexOf("}");
                        if (indexStart > 0 && indexEnd > indexStart) {
                            indexStart += "query:".length();
                        }
                        String _query = message.substring(indexStart, indexEnd);
                        ActionJump.actionJumpSearchResult(getContext(), mSceneCommData, _query, "search_tag");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Takes the text between "callback:" and the last '}', trimmed. Example: "$x:{callback: cb }"
     * yields "cb". It returns "" when either marker is missing or the name fails
     * NewsWebView.JS_CALLBACK, so only names matching that pattern are pasted into javascript:
     * URLs.
     */
    public String getFunction(String message) {
        int startIndex = message.indexOf("callback:");
        int endIndex = message.lastIndexOf("}");
        String callBackFunString = "";
        if (startIndex > 0 && endIndex > startIndex) {
            callBackFunString = message.substring(startIndex + "callback:".length(), endIndex);
            callBackFunString = callBackFunString.trim();
            if (!NewsWebView.JS_CALLBACK.matcher(callBackFunString).matches()) {
                callBackFunString = "";
            }
            if (DEBUG) {
                LogX.logDebug(TAG, "got function :" + callBackFunString);
            }
        } else {
            if (DEBUG) {
                LogX.logDebug(TAG, "got function failed!");
            }
        }
        return callBackFunString;
    }

    /**
     * Calls the page's global uploadImageMsg function with the Base64 text in single quotes, on
     * the shared static WebView.
     */
    public static void uploadImageMsg(String bitmapBase64Encode) {
        loadUrlForJs("javascript:" + "uploadImageMsg" + "('" + bitmapBase64Encode + "')");
    }

    /**
     * Static and acts on the shared WebView, so it reaches whichever page the last start() built;
     * calling it before any start() has run leaves mWebView null.
     */
    public static void loadUrlForJs(String url) {
        if (!TextUtils.isEmpty(url) || !url.startsWith("javascript:")) {
            if (DEBUG) {
                LogX.logDebug(TAG, "loadUrlForJs:" + url);
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * Shows a bottom-aligned dialog with a camera choice and a gallery choice; both dismiss the
     * dialog after acting, and results come back through onActivityResultReceiver.
     */
    public void showOptions() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.newssdk_webview_photosdialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        LinearLayout photos = (LinearLayout) view.findViewById(R.id.newssdk_webview_dialog_takephotos);
        LinearLayout photoAlbum = (LinearLayout) view.findViewById(R.id.newssdk_webview_dialog_photos);
        photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Missing permissions are requested together or one by one under the capture
                    // request code. A click that requests permissions does not start the camera,
                    // so the user must choose again once permission is granted.
                    if (!AuthHelper.hasPermisson(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !AuthHelper.hasPermisson(mActivity, Manifest.permission.CAMERA)) {
                        String[] permissin = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        AuthHelper.requestPermission(mActivity, permissin, REQUEST_CODE_IMAGE_CAPTURE);

                    } else if (!AuthHelper.hasPermisson(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String[] permissin = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        AuthHelper.requestPermission(mActivity, permissin, REQUEST_CODE_IMAGE_CAPTURE);
                    } else if (!AuthHelper.hasPermisson(mActivity, Manifest.permission.CAMERA)) {
                        String[] permissin = {Manifest.permission.CAMERA};
                        AuthHelper.requestPermission(mActivity, permissin, REQUEST_CODE_IMAGE_CAPTURE);
                    } else {
                        // The capture target is PATH_IMAGE/<millis>.jpg; its path is saved in the
                        // static filePath so the receiver can read the picture back.
                        mSourceIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String bitmapFileName = System.currentTimeMillis() + ".jpg";
                        filePath = BitmapUtil.PATH_IMAGE + "/" + bitmapFileName;// 相机拍照输出的文件路径
                        Uri outPutUri = Uri.fromFile(new File(filePath));
                        mSourceIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
                        mActivity.startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    }
                } catch (Exception e) {

                }
                alertDialog.dismiss();
            }
        });

        photoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system picker over external image media; the chosen item comes
                    // back as the result intent's data.
                    mSourceIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    mActivity.startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {

                }
                alertDialog.dismiss();
            }

        });

    }

    /**
     * A theme change only logs; the page's look does not change.
     */
    @Override
    public void onThemeChanged(int themeId, int themeRStypeId) {

        if (DEBUG) {
            Log.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        }
    }

    /**
     * Hook called after the page finishes loading; empty here.
     */
    protected void onPageFinished(WebView view, String url) {

    }

    /**
     * Hook called when a page starts loading; empty here.
     */
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * Hook called for load errors; empty here, so the WebView's own error page stays.
     */
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    /**
     * tel: and sms: links are handed to the system as ACTION_VIEW and reported as handled; every
     * other URL, or a failure such as no app to open the link, returns false so the WebView loads
     * it itself.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (url.startsWith("tel:") || url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
                return true;
            }

        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Turns console output into bridge messages and drives the progress bar.
     */
    class PortalWebChromeClient extends CommonWebChromeClientEx {

        private PortalWebChromeClient() {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();
            if (!TextUtils.isEmpty(message)) {
                NewsPortalWebview.this.handleMessage(message);
            }
            // The message is still passed to the base class after handling, so console logging
            // keeps working.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar is shown and any running fade is stopped. At 100 it fades out over
            // 600 ms, and setFillAfter keeps it transparent even though its visibility stays
            // VISIBLE.
            if (newProgress < 100) {
                mProgressBar.clearAnimation();
                mProgressBar.setVisibility(VISIBLE);
            }
            mProgressBar.setProgress(newProgress);
            if (DEBUG) {
                Log.d(TAG, "progress === " + newProgress);
            }
            if (newProgress == 100) {

                mProgressBar.setProgress(100);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(600);
                alphaAnimation.setFillAfter(true);
                mProgressBar.startAnimation(alphaAnimation);
            }

        }

    }

    /**
     * A tracked back press navigates the WebView back when it has history and consumes the key.
     * Down events start tracking, and an uncancelled up of a tracked key triggers goBack; with no
     * history, or without a dispatcher state, the key goes to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getKeyDispatcherState() == null) {
                result = super.dispatchKeyEvent(event);
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }

                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        if (mWebView != null && mWebView.canGoBack()) {
                            mWebView.goBack();
                            return result;
                        }
                    }
                    result = super.dispatchKeyEvent(event);
                } else {
                    result = super.dispatchKeyEvent(event);
                }
            }

        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    /**
     * Capability flags return "1" or 1; both are pasted unquoted into the reply, so the page gets
     * the number 1 either way.
     */
    private String isSupportFeedback() {
        return "1";
    }

    private String isSupportCommentBarShare() {
        return "1";
    }

    /**
     * Reports 1 or 0 according to whether the SDK enables favourites.
     */
    private String isSupportCommentBarFavourite() {
        if (NewsSDK.isSupportFavourite()) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Returns 1 only when login is supported, a login interface exists and it returns a non-null
     * info Bundle; every other case gives 0.
     */
    private int isLogin(Context context) {
        if (NewsSDK.isSupportLogin()) {
            LoginInterface loginInterface = NewsSDK.getLoginInterface();
            if (loginInterface != null) {
                //检查是否登录
                Bundle bundle = loginInterface.getLoginInfo(context, new Bundle());
                if (bundle != null) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
        return 0;
    }

    private int isSupportCmtNative() {
        return 1;
    }

    public int isSupportNativeScroll() {
        return 1;
    }


    private int isNativeImageSupport() {
        return 1;
    }

    private int isNativeVideoSupport() {
        return 1;
    }

    /**
     * Builds a JSON object by string concatenation with every value in double quotes, including
     * numbers; os_type is always "2".
     */
    private String getMediaVData() {

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"ip\":\"" + IPUtil.getIp() + "\",");
        builder.append("\"user_agent\":\"" + mUa + "\",");
        builder.append("\"network_type\":\"" + NetUtil.getNetTypeInt(getContext()) + "\",");
        builder.append("\"app_name\":\"" + PackageUtil.getAppName() + "\",");
        builder.append("\"package_name\":\"" + NewsSDK.getPkgName() + "\",");
        builder.append("\"app_version\":\"" + NewsSDK.getVersion() + "\",");
        builder.append("\"device_id\":\"" + NewsSDK.getImei() + "\",");
        builder.append("\"os_type\":\"2\",");
        builder.append("\"os_version\":\"" + Build.VERSION.RELEASE + "\",");
        builder.append("\"brand\":\"" + Build.BRAND + "\",");
        builder.append("\"model\":\"" + Build.MODEL + "\",");
        builder.append("\"screen_width\":\"" + DensityUtil.getScreenWidth(getContext()) + "\",");
        builder.append("\"screen_height\":\"" + DensityUtil.getScreenHeight(getContext()) + "\",");
        builder.append("\"screen_density\":\"" + DensityUtil.getScreenDensity(getContext()) + "\",");
        builder.append("\"carrier_id\":\"" + NetUtil.getCarrier() + "\"");
        builder.append("}");

        if (DEBUG) {
            LogX.logDebug(TAG, "getMediaVData:" + builder.toString());
        }
        return builder.toString();
    }

    private String getSupportSearch() {
        return "1";
    }

    /**
     * Reports 1 when the SDK's network-traffic setting equals 1, otherwise 0.
     */
    private int isNewsPicMode() {
        if (NewsSDK.getNetworkTraffic() == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns a JS object literal with unquoted keys. The token is "<seconds>|<md5>", where the
     * MD5 covers wid, a fixed salt and the same seconds value, in that order, so the receiver can
     * check it against the time.
     */
    private String isSupportAttention() {
        String wid = WID.getWid(getContext());
        String time = System.currentTimeMillis() / 1000 + "";
        String md5Secret = "YOUR_MD5_SALT";
        String md5 = wid + md5Secret + time;
        md5 = Md5Util.md5(md5);
        String token = time + "|" + md5;
        return "{support: \"1\", wid: \"" + wid + "\", token: \"" + token + "\"}";
    }

    /**
     * Returns "" when login is unsupported or has no interface; otherwise it refreshes the Q/T
     * cookies for the current page and returns the same pair as a JS object literal.
     */
    private String getLoginInfoQTJson(Context context) {

        String json = "";
        if (!NewsSDK.isSupportLogin() || NewsSDK.getLoginInterface() == null) {
            return json;
        }

        String url = mWebView.getUrl();
        json = updateLoginInfoToCookie(url);

        return json;
    }

    /**
     * Share success and failure call the stored page callback with true or false.
     */
    @Override
    public void onSuccess() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onSuccess share ");
        }
        if (!TextUtils.isEmpty(mShareCallback)) {
            loadUrlForJs("javascript:" + mShareCallback + "(true)");
        }
    }

    @Override
    public void onFail(int error_no) {
        if (DEBUG) {
            LogX.logDebug(TAG, "onFail share ");
        }
        if (!TextUtils.isEmpty(mShareCallback)) {
            loadUrlForJs("javascript:" + mShareCallback + "(false)");
        }
    }

    /**
     * After a login succeeds, the Q/T cookies for the current page are written again so the page
     * can see the new session.
     */
    @Override
    public void onSuccess(Bundle bundle) {
        if (DEBUG) {
            LogX.logDebug(TAG, "onSuccess login ");
        }
        String url = mWebView.getUrl();
        updateLoginInfoToCookie(url);
    }

    @Override
    public void onFail(int error_no, Bundle bundle) {
        if (DEBUG) {
            LogX.logDebug(TAG, "onFail login ");
        }
    }

    /**
     * After logout the cookie refresh runs again; when no Q/T pair is returned it writes nothing,
     * so cookies written earlier are not cleared here.
     */
    @Override
    public void onLogout(Bundle bundle) {
        if (DEBUG) {
            LogX.logDebug(TAG, "onLogout logout ");
        }
        String url = mWebView.getUrl();
        updateLoginInfoToCookie(url);
    }

    /**
     * Writes the login cookies for url and returns them as "{Q:"..", T:".."}". It returns "" for
     * an empty url, a host that fails checkSafeUrl, login unsupported, a missing interface or
     * Bundle, or when either Q or T is empty.
     */
    private String updateLoginInfoToCookie(String url){
        if (DEBUG) {
            LogX.logDebug(TAG, "updateLoginInfoToCookie");
        }

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!checkSafeUrl(url)) {
            return "";
        }

        String loginInfojson = "";
        if (NewsSDK.isSupportLogin()) {
            LoginInterface loginInterface = NewsSDK.getLoginInterface();
            if (loginInterface != null) {
                //获取登录信息
                Bundle args = new Bundle();
                Bundle bundle = loginInterface.getLoginInfo(getContext(), args);
                if (bundle != null) {
                    String KEY_LOGININFO_Q = bundle.getString("KEY_LOGININFO_Q");
                    String KEY_LOGININFO_T = bundle.getString("KEY_LOGININFO_T");
                    String qCookie = "Q=" + KEY_LOGININFO_Q;
                    String tCookie = "T=" + KEY_LOGININFO_T;
                    if (!TextUtils.isEmpty(KEY_LOGININFO_Q) && !TextUtils.isEmpty(KEY_LOGININFO_T)) {
                        ArrayList<String> cookies = new ArrayList<String>();
                        cookies.add(qCookie);
                        cookies.add(tCookie);
                        syncCookie(getContext(), url, cookies);

                        //返回形如：{Q:"1234", T:"5678"}
                        loginInfojson = "{Q:" + "\"" + KEY_LOGININFO_Q + "\"" + ", " + "T:" + "\"" + KEY_LOGININFO_T + "\"}";
                    }
                }
            }
        }
        return loginInfojson;
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Only hosts equal to one of four fixed domains, or below one, pass; a test host also passes,
     * but only in debug builds.
     */
    private boolean checkSafeUrl(String url) {
        String domain = getDomain(url);
        if (DEBUG) {
            LogX.logDebug(TAG, "checkSafeUrl");
            LogX.logDebug(TAG, "checkSafeUrl url   : " + url);
            LogX.logDebug(TAG, "checkSafeUrl domain: " + domain);
        }

        if (matchesDomain(domain, "360.cn") || matchesDomain(domain, "so.com") || matchesDomain(domain, "qihoo.com") || matchesDomain(domain, "360.com")) {
            return true;
        }

        if (matchesDomain(domain, "testhost.example") && DEBUG) {
            return true;
        }

        return false;
    }

    /**
     * Matches an exact host or a dot-separated subdomain. Example: "m.so.com" matches "so.com",
     * but "xso.com" does not, because the dot is required.
     */
    private boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Unparseable URLs or URLs without a host give "", which matches no domain. Hosts are
     * lower-cased with Locale.US so the check does not depend on the device locale.
     */
    private String getDomain(String url) {
        if (DEBUG) {
            LogX.logDebug(TAG, "getDomain:" + url);
        }
        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            host = null;
        }
        if (host == null) {
            return "";
        }
        return host.toLowerCase(Locale.US);
    }

    /**
     * Each cookie is written once for each of four Domain attributes with a one-hour Max-Age, so
     * two cookies make eight setCookie calls; sync() then flushes them on older platforms.
     */
    @SuppressLint("NewApi")
    private void syncCookie(Context context, String url, ArrayList<String> cookies) {
        if (DEBUG) {
            LogX.logDebug(TAG, "syncCookie");
            LogX.logDebug(TAG, "syncCookie url    : " + url);
            LogX.logDebug(TAG, "syncCookie cookies: " + cookies.size());
        }
        // CookieSyncManager.createInstance must run before getInstance() below, which throws if no
        // instance was created.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (DEBUG) {
            LogX.logDebug(TAG, "cookie1 .so.com     : " + (cookieManager.getCookie(".so.com") != null));
            LogX.logDebug(TAG, "cookie1 .look.360.cn: " + (cookieManager.getCookie(".look.360.cn") != null));
        }
        for (int i = 0; i < cookies.size(); i++) {
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=3600" + ";Domain=.so.com" + ";Path = /");
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=3600" + ";Domain=.look.360.cn" + ";Path = /");
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=3600" + ";Domain=.qihoo.com" + ";Path = /");
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=3600" + ";Domain=.360.com" + ";Path = /");
        }

        CookieSyncManager.getInstance().sync();

        if (DEBUG) {
            LogX.logDebug(TAG, "cookie2 .so.com     : " + (cookieManager.getCookie(".so.com") != null));
            LogX.logDebug(TAG, "cookie2 .look.360.cn: " + (cookieManager.getCookie(".look.360.cn") != null));
        }
    }

    /**
     * Nothing is paused here; the WebView keeps running while the view is paused.
     */
    @Override
    public void onPause() {

    }

    /**
     * Resume rewrites the login cookies for the channel URL, including its uid and sign query, so
     * a login made elsewhere reaches the page.
     */
    @Override
    public void onResume() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onResume");
        }
        updateLoginInfoToCookie(mUrl);
    }

    /**
     * Unregisters from the share and login managers; the ViewStatusSync registration made in
     * start() is not removed here.
     */
    @Override
    public void onDestroy() {
        ShareStatusManager.unregister(this);
        LoginStatusManager.unregister(this);
    }

    /**
     * Returning false leaves back handling to dispatchKeyEvent.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focused) {

    }

    /**
     * Static WebView shared by every instance and used by the static JS helpers; each start()
     * replaces it.
     */
    private static CommonWebView mWebView;

}
