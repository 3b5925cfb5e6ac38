/*
 * Launches SDK and host pages for news actions. Each method packs its inputs into a fresh Bundle
 * and, when NewsSDK allows it, tries the host's StartActivityInterface. If that hook is missing or
 * reports failure, it falls back to an explicit Intent into the NewsSDK package. The web-view
 * methods pick the target page class from the "relatestyle" query value through parseWebViewType,
 * and strip that parameter when native web is unsupported. For the template and WebInfoData
 * overloads, that strip changes the caller's object in place. Every launcher returns true
 * whichever path ran.
 */
package com.qihoo360.newssdk.view.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.page.NewsNativeWebPage;
import com.qihoo360.newssdk.page.NewsWebViewPage;
import com.qihoo360.newssdk.page.SimpleWebViewPage;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.view.utils.UrlFilter;

public class ActionJumpUtil {

    /**
     * Starts className with the template serialized as JSON. Extras are copied after the template
     * entry, so a caller extra under the same key replaces the template JSON. template must not be
     * null, since toJsonString is called on it directly.
     */
    static boolean startActivityByTemplate(Context context, String className, TemplateBase template, Bundle extras) {
        Bundle otherExtras = new Bundle();
        otherExtras.putString("extra_key_initial_template", template.toJsonString());
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                startSuccess = inf.startActivity(context, pkgName, className, otherExtras);
            }
        }
        // Reached when start-activity support is off, no interface is registered, or the host
        // returned false. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
        // Activity, such as an application context.
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), className));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        // Returns true on every path, so a launch that did not happen is never reported as false;
        // a context.startActivity that finds no matching activity throws instead.
        return true;
    }

    /**
     * Same two-step launch as startActivityByTemplate, but no new Bundle is built: the host
     * interface and the Intent both receive the caller's extras as given.
     */
    static boolean startActivityByParams(Context context, String className, Bundle extras) {
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                startSuccess = inf.startActivity(context, pkgName, className, extras);
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), className));
            it.putExtras(extras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Opens a news item, choosing the native or the SDK web page from the "relatestyle" query
     * value of template.url.
     */
    static boolean startWebView(Context context, TemplateNews template, Bundle extras) {
        // Without native web support, "relatestyle" is stripped from template.url. The template
        // object is modified in place, so the JSON below and later users of the template see the
        // stripped URL.
        if(!NewsSDK.isSupportNativeWeb()){
            template.url = HttpUtil.replaceParams(template.url, "relatestyle", null);
        }

        Bundle otherExtras = new Bundle();
        otherExtras.putString("extra_key_initial_template", template.toJsonString());
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        // 根据url判断使用原生web，还是自有web
        int webViewType = parseWebViewType(template.url);
        String initialClassName = NewsWebViewPage.class.getName();
        // Only values 1 and 2 select the native page. 0, which parseWebViewType also returns on
        // any parse failure, and every other number keep NewsWebViewPage. For example,
        // relatestyle=2 opens NewsNativeWebPage and relatestyle=3 opens NewsWebViewPage.
        if (webViewType == 1 || webViewType == 2) {
            initialClassName = NewsNativeWebPage.class.getName();
        }

        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            // 需要优先尝试调起实体activity，不成再考虑兼容处理
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                // Only the URL handed to the host web activity passes through ReplaceUidAndSign.
                // The template JSON in the extras keeps template.url as it is.
                String url = UrlFilter.ReplaceUidAndSign(template.url);
                startSuccess = inf.startWebViewActivity(context, pkgName, url, otherExtras);
                // If the host web activity declines the URL, the host is asked to start the chosen
                // SDK page with the same extras before the Intent fallback is tried.
                if (!startSuccess) {
                    startSuccess = inf.startActivity(context, pkgName, initialClassName, otherExtras);
                }
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), initialClassName));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Launches a fixed search activity class name in the NewsSDK package. extras are copied into a
     * new Bundle, so a null extras still yields an empty Bundle.
     */
    static boolean startSearchActivity(Context context, Bundle extras) {
        Bundle otherExtras = new Bundle();
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                startSuccess = inf.startActivity(context, pkgName, "com.qihoo.haosou.msosdk.SearchActivity", otherExtras);
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchActivity"));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Same flow as startSearchActivity, targeting the search-result class name instead.
     */
    static boolean startSearchResultActivity(Context context, Bundle extras) {
        Bundle otherExtras = new Bundle();
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                startSuccess = inf.startActivity(context, pkgName, "com.qihoo.haosou.msosdk.SearchResultActivity", otherExtras);
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchResultActivity"));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * URL-only variant: the URL travels under extra_key_initial_url, which is skipped when the URL
     * is null or empty. Here url is a local parameter, so stripping relatestyle does not reach the
     * caller's value.
     */
    static boolean startWebView(Context context, String url, Bundle extras) {
        if(!NewsSDK.isSupportNativeWeb()){
            url = HttpUtil.replaceParams(url, "relatestyle", null);
        }

        Bundle otherExtras = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            otherExtras.putString("extra_key_initial_url", url);
        }
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        // 根据url判断使用原生web，还是自有web
        int webViewType = parseWebViewType(url);
        String initialClassName = NewsWebViewPage.class.getName();
        if (webViewType == 1 || webViewType == 2) {
            initialClassName = NewsNativeWebPage.class.getName();
        }

        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            // 需要优先尝试调起实体activity，不成再考虑兼容处理
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                String otherUrl = UrlFilter.ReplaceUidAndSign(url);
                // The host web activity gets the filtered URL with null extras, so the caller's
                // extras reach only the SDK page launches below.
                startSuccess = inf.startWebViewActivity(context, pkgName, otherUrl, null);
                if (!startSuccess) {
                    startSuccess = inf.startActivity(context, pkgName, initialClassName, otherExtras);
                }
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), initialClassName));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Relate-news variant: reads and strips trans_url rather than url, writes the stripped value
     * back into template, and carries the template under key_relateNews instead of the
     * initial-template key.
     */
    static boolean startWebView(Context context, TemplateRelateNews template, Bundle extras) {
        if(!NewsSDK.isSupportNativeWeb()){
            template.trans_url = HttpUtil.replaceParams(template.trans_url, "relatestyle", null);
        }

        Bundle otherExtras = new Bundle();
        otherExtras.putString("key_relateNews", template.toJsonString());
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        // 根据url判断使用原生web，还是自有web
        int webViewType = parseWebViewType(template.trans_url);
        String initialClassName = NewsWebViewPage.class.getName();
        if (webViewType == 1 || webViewType == 2) {
            initialClassName = NewsNativeWebPage.class.getName();
        }

        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            // 需要优先尝试调起实体activity，不成再考虑兼容处理
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                String url = UrlFilter.ReplaceUidAndSign(template.trans_url);
                startSuccess = inf.startWebViewActivity(context, pkgName, url, otherExtras);
                if (!startSuccess) {
                    startSuccess = inf.startActivity(context, pkgName, initialClassName, otherExtras);
                }
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), initialClassName));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Takes all inputs from webInfoData, whose url is stripped in place. Scene data is added only
     * when present, and the whole object is serialized under key_web_info after the strip, so the
     * JSON holds the stripped URL.
     */
    static boolean startWebView(Context context, NewsWebView.WebInfoData webInfoData) {
        if(!NewsSDK.isSupportNativeWeb()){
            webInfoData.url = HttpUtil.replaceParams(webInfoData.url, "relatestyle", null);
        }

        Bundle otherExtras = new Bundle();
        if (webInfoData.sceneData != null) {
            otherExtras.putString("extra_key_scene_comm_data", webInfoData.sceneData.toJsonString());
        }
        otherExtras.putString("key_web_info", webInfoData.toJsonString());
        // 根据url判断使用原生web，还是自有web
        int webViewType = parseWebViewType(webInfoData.url);
        String initialClassName = NewsWebViewPage.class.getName();
        if (webViewType == 1 || webViewType == 2) {
            initialClassName = NewsNativeWebPage.class.getName();
        }

        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            // 需要优先尝试调起实体activity，不成再考虑兼容处理
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                String url = UrlFilter.ReplaceUidAndSign(webInfoData.url);
                startSuccess = inf.startWebViewActivity(context, pkgName, url, otherExtras);
                if (!startSuccess) {
                    startSuccess = inf.startActivity(context, pkgName, initialClassName, otherExtras);
                }
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), initialClassName));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Always targets SimpleWebViewPage and never consults relatestyle. url and template are each
     * optional, and extras are added last, so they can replace either entry. As in the URL-only
     * startWebView, the host web activity receives the filtered URL with null extras.
     */
    static boolean startAdWebView(Context context, String url, TemplateBase template, Bundle extras) {
        Bundle otherExtras = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            otherExtras.putString("extra_key_initial_url", url);
        }
        if (template != null) {
            otherExtras.putString("extra_key_initial_template", template.toJsonString());
        }
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        String initialClassName = SimpleWebViewPage.class.getName();

        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                String pkgName = NewsSDK.getPkgName();
                String otherUrl = UrlFilter.ReplaceUidAndSign(url);
                startSuccess = inf.startWebViewActivity(context, pkgName, otherUrl, null);
                if (!startSuccess) {
                    startSuccess = inf.startActivity(context, pkgName, initialClassName, otherExtras);
                }
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), initialClassName));
            it.putExtras(otherExtras);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

    /**
     * Asks the host to open url as a plugin, passing the template JSON plus extras. When that
     * fails or no interface is available, the template is opened as a news web page instead, and
     * url plays no part on that path.
     */
    static boolean startPlugin(Context context, String url, TemplateNews template, Bundle extras) {
        Bundle otherExtras = new Bundle();
        otherExtras.putString("extra_key_initial_template", template.toJsonString());
        if (extras != null) {
            otherExtras.putAll(extras);
        }
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                startSuccess = inf.startPlugin(context, url, otherExtras);
            }
        }
        if (!startSuccess) {
            // startWebView builds its own template entry, so passing the caller's extras rather
            // than otherExtras still gives the page the template JSON.
            startWebView(context, template, extras);
        }
        return true;
    }


    /**
     * Returns the integer after the first "relatestyle=", up to the next "&" or the end of url. It
     * returns 0 when native web is unsupported, url is null or empty, the parameter is absent, or
     * the value is not an integer. Example: "a=1&relatestyle=2&b=3" yields 2. "a=1&relatestyle=x"
     * and "relatestyle=&b=1" throw inside the try and yield 0.
     */
    public static int parseWebViewType(String url) {
        int result = 0;
        if (NewsSDK.isSupportNativeWeb() && !TextUtils.isEmpty(url) && url.contains("relatestyle=")) {
            int index = url.indexOf("relatestyle=");
            int endIndex = url.indexOf("&", index);
            try {
                // indexOf returns -1 when no "&" follows, and then the value runs to the end of
                // the string. The search starts at index, so an "&" before the parameter is never
                // picked up here.
                if (endIndex > 0) {
                    result = Integer.valueOf(url.substring(index + "relatestyle=".length(), endIndex));
                } else {
                    result = Integer.valueOf(url.substring(index + "relatestyle=".length()));
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }
}
