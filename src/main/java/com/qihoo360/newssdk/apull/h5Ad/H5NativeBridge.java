/*
 * Connects ad requests from H5 pages shown in a NewsWebView to native ad loading, and sends the
 * results back into the page as JavaScript calls. loadApullAd maps the request id to the web view
 * and starts the request. The listener posts the result to a main-thread handler, which runs
 * h5AdResponse. That method turns each template into style JSON, stores it in the download sync
 * keyed by downloadid, and maps that id to the same web view. Later click, text, progress and
 * page-view calls find the template or web view in these shared maps by downloadid.
 */
package com.qihoo360.newssdk.apull.h5Ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.Adm;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.ui.common.NewsWebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5NativeBridge {

    /**
     * Read once when the class loads; it only decides whether h5AdResponse prints swallowed
     * exceptions.
     */
    private static boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "H5NativeBridge";
    /**
     * Created eagerly, so the constructor and its DownloadSatusManager registration run as soon as
     * the class is first used.
     */
    private static H5NativeBridge mInstance = new H5NativeBridge();

    // keyed by requestId or downloadid
    private HashMap<String, WeakReference<NewsWebView>> mWebViews = new HashMap<>();
    /**
     * Holds the templates registered in h5AdResponse, keyed by downloadid; h5ApullClick and
     * h5AdPvDot read them back from here.
     */
    private H5ApullDownloadSync mApullDownloadSync;

    private static final int MSG_RESPONSE = 1;

    /**
     * Bound to the main looper, so h5AdResponse and its WebView calls run on the UI thread,
     * whatever thread the request listener is called on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESPONSE) {
                h5AdResponse(msg);
            }
        }
    };

    public static H5NativeBridge getInstance() {
        return mInstance;
    }

    /**
     * The download sync is registered with DownloadSatusManager once, here, because the only
     * instance is created in the static field above.
     */
    private H5NativeBridge() {
        mApullDownloadSync = new H5ApullDownloadSync();
        DownloadSatusManager.register(mApullDownloadSync);
    }

    /**
     * Nothing is requested, and no web view is mapped, unless both data and data.sceneData are
     * non-null. The channel falls back to an empty string when it is missing or empty.
     */
    public void loadApullAd(NewsWebView webView, NewsWebView.WebInfoData data, String requestId, boolean isAd) {
        String channel = "";
        if (data != null && data.otherData != null && !TextUtils.isEmpty(data.otherData.channel)) {
            channel = data.otherData.channel;
        }
        if (data != null && data.sceneData != null) {
            SceneCommData sceneCommData = new SceneCommData();
            sceneCommData.scene = NewsSDK.getNewsInfoPageScene();
            // Only the subscene depends on isAd; the scene and all refer/root values come from the
            // SDK and the page's scene data.
            if (isAd) {
                sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneAd();
            }else {
                sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneNews();
            }
            sceneCommData.referScene = data.sceneData.referScene;
            sceneCommData.referSubscene = data.sceneData.referSubscene;
            sceneCommData.rootScene = data.sceneData.rootScene;
            sceneCommData.rootSubscene = data.sceneData.rootSubscene;
            sceneCommData.stype = data.sceneData.stype;
            final JSONObject extra = new JSONObject();
            try {
                // The requestId mapping is stored before the request starts, because h5AdResponse
                // finds the target web view through this entry and not through the wrapper. The
                // same id goes into extra so it comes back with the response.
                mWebViews.put(requestId, new WeakReference<NewsWebView>(webView));
                extra.putOpt("requestId", requestId);
            }catch (JSONException e) { }

            final WeakReference weakWebview = new WeakReference(webView);
            ApullRequestManager.requestApull(NewsSDK.getContext(), sceneCommData, 0, channel,
                    0, 2, extra, new ApullRequestManager.Listener() {
                @Override
                public void onResponse(ApullRequestBase request, List<TemplateBase> templates, int version) {
                    // extra is the same object that holds requestId, so the wrapper carries the id
                    // to h5AdResponse without any other state.
                    H5AdResponseWrapper wrapper = new H5AdResponseWrapper(weakWebview, extra, templates);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_RESPONSE;
                    msg.obj = wrapper;
                    msg.sendToTarget();
                }
            });
        }
    }

    /**
     * Returns without calling the page when the wrapper has no templates or no non-empty
     * requestId. Example: an app template with downloadid "a" and an mv template with "b" produce
     * two entries in "ads", and both "a" and "b" are mapped to the wrapper's web view reference.
     */
    public void h5AdResponse(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        H5AdResponseWrapper wrapper = (H5AdResponseWrapper)msg.obj;
        JSONObject requestIdJo = wrapper.requestIdJo;
        List<TemplateBase> templates = wrapper.templates;

        if (requestIdJo == null || templates == null || templates.size() < 1
                || TextUtils.isEmpty(requestIdJo.optString("requestId"))) {
            return;
        }

        String requestId = requestIdJo.optString("requestId");
        JSONObject response = new JSONObject();
        try {
            response.put("requestId", requestId);
            JSONArray ads = new JSONArray();
            for (TemplateBase templateBase : templates) {
                // Templates of other types still add their style entry to "ads", but they are not
                // registered for download sync or looked up later by downloadid.
                JSONObject style = createH5StyleData(templateBase);
                if (templateBase instanceof TemplateApullApp) {
                    mApullDownloadSync.addTemplate(((TemplateApullApp)templateBase).downloadid, templateBase);
                    // Mapping the downloadid to the web view lets later download updates, sent
                    // with only that id, reach the page that showed the ad.
                    mWebViews.put(((TemplateApullApp)templateBase).downloadid, wrapper.webView);
                }else if (templateBase instanceof TemplateApullMv) {
                    mApullDownloadSync.addTemplate(((TemplateApullMv)templateBase).downloadid, templateBase);
                    mWebViews.put(((TemplateApullMv)templateBase).downloadid, wrapper.webView);
                }
                ads.put(style);
            }
            response.put("ads", ads);
            // The page is found by requestId in the map, so if the web view has been collected, or
            // was never mapped, the response is dropped quietly.
            WeakReference<NewsWebView> weakWebView = mWebViews.get(requestId);
            if (weakWebView != null) {
                NewsWebView webView = weakWebView.get();
                if (webView != null) {
                    // The response object is written out as JSON text and becomes the argument of
                    // apullOnAdResponse.
                    webView.loadUrlForJs("javascript:apullOnAdResponse(" + response + ")");
                }
            }
        } catch (Exception e) {
            // Any failure while building the response drops the whole callback; the stack trace
            // appears only in debug builds.
            if (DEBUG) e.printStackTrace();
        }
    }

    /**
     * An empty downloadid is ignored. Otherwise the template may still be null if the id was never
     * registered, and that null is passed on to H5ApullClickUtil together with clickType.
     */
    public void h5ApullClick(Activity activity, String downloadid, int clickType) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        H5ApullClickUtil.h5ApullClick(activity, mApullDownloadSync.getTemplate(downloadid), clickType);
    }

    /**
     * newText is placed between the parentheses unchanged, so the caller must pass it already
     * written as a JavaScript argument, for example a quoted string.
     */
    public void h5UpdateApullText(String downloadId, String newText) {
        WeakReference<NewsWebView> weakWebView = mWebViews.get(downloadId);
        if (weakWebView != null) {
            NewsWebView webView = weakWebView.get();
            if (webView != null) {
                webView.loadUrlForJs("javascript:apullUpdateText(" + newText + ")");
            }
        }
    }

    /**
     * Same rule as the text update: progress is inserted as-is into the apullUpdateProgress call,
     * and ids with no live web view are ignored.
     */
    public void h5UpdateApullProgress(String downloadId, String progress) {
        WeakReference<NewsWebView> weakWebView = mWebViews.get(downloadId);
        if (weakWebView != null) {
            NewsWebView webView = weakWebView.get();
            if (webView != null) {
                webView.loadUrlForJs("javascript:apullUpdateProgress(" + progress + ")");
            }
        }
    }

    /**
     * Sends two page-view reports for each registered template, chosen by its type; an unknown
     * downloadid reports nothing.
     */
    public void h5AdPvDot(String downloadid) {
        TemplateBase templateBase = mApullDownloadSync.getTemplate(downloadid);
        if (templateBase != null) {
            if (templateBase instanceof TemplateApullApp) {
                ApullReportManager.reportApullSspAppPv(NewsSDK.getContext(), (TemplateApullApp)templateBase);
                ApullReportManager.reportApullDjAppPv(NewsSDK.getContext(), (TemplateApullApp)templateBase);
            }else if (templateBase instanceof TemplateApullMv) {
                ApullReportManager.reportApullSspMvPv(NewsSDK.getContext(), (TemplateApullMv) templateBase);
                ApullReportManager.reportApullMvPv(NewsSDK.getContext(), (TemplateApullMv)templateBase);
            }
        }
    }

    /**
     * Only the first item of the app or mv list is used. It returns null for a null template, for
     * other template types, for an empty or null list, and when any exception is thrown while
     * building.
     */
    public static JSONObject createH5StyleData(TemplateBase templateBase) {
        if (templateBase == null) {
            return null;
        }
        try {
            if (templateBase instanceof TemplateApullApp &&
                    ((TemplateApullApp)templateBase).app_list != null &&
                    ((TemplateApullApp)templateBase).app_list.size() > 0) {
                TemplateApullApp app = (TemplateApullApp)templateBase;
                ApullAppItem item = app.app_list.get(0);
                JSONObject style = new JSONObject();
                JSONArray largeImgs = new JSONArray();
                JSONArray bannerImgs = new JSONArray();
                JSONArray smallImgs = new JSONArray();
                style.put("adId", app.downloadid);
                style.put("style", app.type);
                if (!TextUtils.isEmpty(item.large_image_url)) {
                    JSONObject largeImg = new JSONObject();
                    // App image sizes are fixed values (640x320 for large and banner, 200x150 for
                    // small), not sizes read from the item.
                    largeImg.put("width", 640);
                    largeImg.put("height", 320);
                    largeImg.put("url", item.large_image_url);
                    largeImgs.put(largeImg);

                    style.put("large_images", largeImgs);
                }
                if (!TextUtils.isEmpty(item.banner)) {
                    JSONObject bannerImg = new JSONObject();
                    bannerImg.put("width", 640);
                    bannerImg.put("height", 320);
                    bannerImg.put("url", item.banner);
                    bannerImgs.put(bannerImg);

                    style.put("banner_images", bannerImgs);
                }
                // 小图
                if (!TextUtils.isEmpty(item.image_url)) {
                    JSONObject smallImg = new JSONObject();
                    smallImg.put("width", 200);
                    smallImg.put("height", 150);
                    smallImg.put("url", item.image_url);
                    smallImgs.put(smallImg);

                    style.put("small_images", smallImgs);
                }
                JSONObject info = new JSONObject();
                info.put("title", item.app_name);
                info.put("desc", item.short_desc);
                // With form_type 0 and no button text, the default download label is used, except
                // for banner_click 3 or 4, which get no buttonText key at all. Any other case
                // formats button_text with its patch.
                if (item.form_type == 0 && TextUtils.isEmpty(item.button_text)) {
                    if (item.banner_click == 3 || item.banner_click == 4) {
                        // no button text for these click types
                    } else {
                        info.put("buttonText", "下载");
                    }
                } else {
                    info.put("buttonText", ApullTextPatchUtil.
                            getFormatText(NewsSDK.getContext(), item.button_text, item.button_text_patch)
                            .toString());
                }
                // Every style gets the same ad label as its mark.
                info.put("mark", "广告");
                style.put("texts", info);
                return style;
            } else if (templateBase instanceof TemplateApullMv &&
                    ((TemplateApullMv)templateBase).mv_list != null &&
                    ((TemplateApullMv)templateBase).mv_list.size() > 0) {
                TemplateApullMv mv = (TemplateApullMv)templateBase;
                ApullMvItem item = mv.mv_list.get(0);
                JSONObject style = new JSONObject();
                JSONArray largeImgs = new JSONArray();
                JSONArray smallImgs = new JSONArray();
                style.put("adId", mv.downloadid);
                style.put("style", mv.type);
                // Images are optional; the desc and title reads below check the native part
                // separately, so a missing native part only leaves those texts out.
                if (item.adm != null && item.adm._native != null) {
                    if (item.adm._native.img != null) {
                        JSONObject largeImg = new JSONObject();
                        largeImg.put("width", item.adm._native.img.width);
                        largeImg.put("height", item.adm._native.img.height);
                        largeImg.put("url", item.adm._native.img.url);
                        largeImgs.put(largeImg);

                        style.put("large_images", largeImgs);
                    }

                    // multi_imgs become the small images when present; otherwise the single native
                    // image is used again as the only small image.
                    if (item.adm._native.multi_imgs != null && item.adm._native.multi_imgs.size() > 0) {
                        for (Adm.Img image : item.adm._native.multi_imgs) {
                            JSONObject smallImg = new JSONObject();
                            smallImg.put("width", image.width);
                            smallImg.put("height", image.height);
                            smallImg.put("url", image.url);
                            smallImgs.put(smallImg);

                            style.put("small_images", smallImgs);
                        }
                    } else if (item.adm._native.img != null) {
                        JSONObject smallImg = new JSONObject();
                        smallImg.put("width", item.adm._native.img.width);
                        smallImg.put("height", item.adm._native.img.height);
                        smallImg.put("url", item.adm._native.img.url);
                        smallImgs.put(smallImg);

                        style.put("small_images", smallImgs);
                    }
                }
                JSONObject info = new JSONObject();
                if (item.adm != null && item.adm._native != null) {
                    info.put("desc", item.adm._native.desc);
                }

                // For interaction_type 3 the title comes from app_name; otherwise it comes from
                // the native title text, and it is left out when that title is missing.
                if (item.interaction_type == 3) {
                    info.put("title", item.app_name);
                }else if (item.adm != null && item.adm._native != null && item.adm._native.title != null) {
                    info.put("title", item.adm._native.title.text);
                }

                // Only interaction_type 3 gets a button text, with the same banner_click 3/4
                // exception as apps; other mv types have no buttonText.
                if (item.interaction_type == 3) {
                    if (item.banner_click == 3 || item.banner_click == 4) {
                        // no button text for these click types
                    } else {
                        info.put("buttonText", "下载");
                    }
                }

                info.put("mark", "广告");
                style.put("texts", info);
                return style;
            }
        } catch (Exception e) {
        }
        // Reached both for unsupported templates and after a swallowed exception, so callers
        // cannot tell these cases apart.
        return null;
    }

    /**
     * Carries the weak web view reference, the JSON holding requestId, and the templates from the
     * request listener to the main-thread handler in a single message object.
     */
    static class H5AdResponseWrapper {
        WeakReference<NewsWebView> webView;
        JSONObject requestIdJo;
        List<TemplateBase> templates;

        public H5AdResponseWrapper(WeakReference<NewsWebView> webView, JSONObject requestIdJo, List<TemplateBase> templates) {
            this.webView = webView;
            this.requestIdJo = requestIdJo;
            this.templates = templates;
        }
    }
}
