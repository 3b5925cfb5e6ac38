/*
 * Static entry points that turn user actions in the news views into navigation. Most of them build
 * a Bundle carrying the template's scene data as JSON under "extra_key_scene_comm_data" and pass
 * it to ActionJumpUtil, which opens a web view, activity, ad web view, plugin, or search page. Two
 * others handle ignoring a template and switching channels through the sync helpers. The two
 * search methods assemble a fixed parameter bundle from NewsSDK values plus a hint chosen from
 * CloudDisplayControl.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.page.AppDetailActivity;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.ChannelEditorPage;
import com.qihoo360.newssdk.page.CityListActivity;
import com.qihoo360.newssdk.page.CommentInfoPage;
import com.qihoo360.newssdk.page.NewsImagePage;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.page.SubChannelActivity;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.ui.common.NewsWebView;

public class ActionJump {

    /* ******************************* 页面跳转 ***************************** */

    /**
     * 不感兴趣
     */
    public static void actionIngore(TemplateBase t) {
        // A null template does nothing. Otherwise the template is flagged as ignored before
        // RemoveSync is asked to remove it.
        if (t != null) {
            t.isIgnored = true;
            RemoveSync.doRemove(t);
        }
    }

    /**
     * 频道之间跳转。
     */
    public static boolean actionJumpChannel(int scene, int subscene,
                                            String channel) {
        boolean success = false;

        // Returns true only when NewsChannelManager allows the channel; otherwise no jump is
        // synced and the result is false.
        if (NewsChannelManager.canJump2Channel(channel)) {
            SceneStatusSync.jumpToChannel(scene, subscene, channel);
            success = true;
        }

        return success;
    }

    /**
     * 直接跳URL
     */
    public static boolean actionJumpUrl(Context context, String url, Bundle bundle) {
        // The result is whatever ActionJumpUtil.startWebView reports for this URL.
        return ActionJumpUtil.startWebView(context,
                url, bundle);
    }

    /**
     * 普通的web容器
     */
    public static void actionJumpUrlByTemplate(Context context, TemplateNews template) {
        Bundle bundle = new Bundle();
        // Unlike the related-news variant below, this method has no null check. The template and
        // its scene data must be non-null.
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                .toJsonString());

        ActionJumpUtil.startWebView(context,
                template, bundle);
    }

    /**
     * 进入普通的web容器
     */
    public static void actionJumpWebByRelateNews(Context context, TemplateRelateNews template) {
        if (template == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                .toJsonString());
        ActionJumpUtil.startWebView(context,
                template, bundle);
    }

    /**
     * 根据数据进入web容器
     */
    public static void actionJumpWebByWebInfo(Context context, NewsWebView.WebInfoData webInfoData) {
        if (webInfoData == null) {
            return;
        }
        ActionJumpUtil.startWebView(context,
                webInfoData);
    }

    /**
     * 进入搜索页
     */
    public static void actionJumpSearch(Context context, SceneCommData commData) {
        // commData must be non-null here, whereas actionJumpSearchResult falls back to scene 0 and
        // subscene 0. Location is always sent as "0", under the keys exactly as spelled.
        Bundle data = new Bundle();
        data.putString("sdkv", "3");
        data.putString("version", NewsSDK.getVersion());
        data.putString("sign", NewsSDK.getAppKey());
        data.putString("latitude", "0");
        data.putString("longtitude", "0");
        data.putInt("scene", commData.scene);
        data.putInt("subscene", commData.subscene);
        data.putString("market", NewsSDK.getMarket());
        data.putString("news_sdk_version", NewsSDK.getNewsSdkVersion());

        // The cloud-configured hint is used only when the flag is on and the text is non-empty;
        // otherwise the built-in default hint is used.
        if (CloudDisplayControl.userCustomSerarchContent
                && !TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
            data.putString("search_hint", CloudDisplayControl.searchContent);
        } else {
            data.putString("search_hint", "搜你想搜的");
        }
        // The plain search page always gets an empty referer, while the result page passes the
        // caller's value through.
        data.putString("referer", "");

        ActionJumpUtil.startSearchActivity(context, data);
    }

    /**
     * 进入搜索结果页
     */
    public static void actionJumpSearchResult(Context context, SceneCommData commData, String query, String referer) {
        Bundle data = new Bundle();
        data.putString("sdkv", "3");
        data.putString("version", NewsSDK.getVersion());
        data.putString("sign", NewsSDK.getAppKey());
        data.putString("latitude", "0");
        data.putString("longtitude", "0");

        if (commData == null) {
            data.putInt("scene", 0);
            data.putInt("subscene", 0);
        } else {
            data.putInt("scene", commData.scene);
            data.putInt("subscene", commData.subscene);
        }
        data.putString("market", NewsSDK.getMarket());
        data.putString("news_sdk_version", NewsSDK.getNewsSdkVersion());
        data.putString("query", query);
        data.putString("referer", referer);

        if (CloudDisplayControl.userCustomSerarchContent
                && !TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
            data.putString("search_hint", CloudDisplayControl.searchContent);
        } else {
            data.putString("search_hint", "搜你想搜的");
        }

        // Only the result page receives search_type, fixed at 2, along with the query.
        data.putInt("search_type", 2);

        ActionJumpUtil.startSearchResultActivity(context, data);
    }

    /**
     * 广告web容器
     */
    public static void actionJumpAdWebviewWithTemplate(Context context, String url, TemplateBase template, String initialString) {
        Bundle bundle = new Bundle();
        // The template is optional here. When it is null, the scene data is omitted and null is
        // still passed on to startAdWebView.
        if (template != null) {
            bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                    .toJsonString());
        }
        // Stored even when initialString is null.
        bundle.putString("extra_key_initial_string", initialString);

        ActionJumpUtil.startAdWebView(context,
                url, template, bundle);
    }

    /**
     * 应用详情页
     */
    public static void actionJumpAppDetail(Context context, TemplateBase template) {
        // The template and its scene data must be non-null, because they are dereferenced without
        // a check.
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                .toJsonString());
        ActionJumpUtil.startActivityByTemplate(context, AppDetailActivity.class.getName(), template, bundle);
    }

    /**
     * 视频播放页
     */
    public static void actionJumpVideoPageByTemplate(Context context, TemplateBase template, int position) {
        Bundle bundle = new Bundle();
        // A start position is stored only when above zero. For 0 or a negative value the key is
        // left out, so the page receives no position.
        if (position > 0) {
            bundle.putInt("key_start_position", position);
        }
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                .toJsonString());
        ActionJumpUtil.startActivityByTemplate(context, NewsVideoPage.class.getName(), template, bundle);
    }

    /**
     * The caller's bundle is passed through unchanged, with no scene data added.
     */
    public static void actionJumpVideoPage(Context context, Bundle bundle) {
        ActionJumpUtil.startActivityByParams(context, NewsVideoPage.class.getName(), bundle);
    }

    /**
     * 图集浏览页
     */
    public static void actionJumpImagePageByTemplate(Context context, TemplateBase template) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                .toJsonString());
        ActionJumpUtil.startActivityByTemplate(context, NewsImagePage.class.getName(), template, bundle);
    }

    public static void actionJumpImagePage(Context context, Bundle bundle) {
        ActionJumpUtil.startActivityByParams(context, NewsImagePage.class.getName(), bundle);
    }

    /**
     * 插件
     */
    public static void actionJumpPlugin(Context context, String plugName, TemplateNews template) {
        // Like the other template jumps, this requires a non-null template with scene data. The
        // plugin name goes straight to ActionJumpUtil.startPlugin.
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData()
                .toJsonString());

        ActionJumpUtil.startPlugin(
                context,
                plugName,
                template, bundle
        );
    }

    /**
     * 频道编辑页
     */
    public static void actionJumpChannelEditorPage(Context context, Bundle bundle) {
        // This page helper and the three below it add nothing to the caller's bundle. Each only
        // picks the target page class name for startActivityByParams.
        ActionJumpUtil.startActivityByParams(context, ChannelEditorPage.class.getName(), bundle);
    }

    /**
     * 评论页
     */
    public static void actionJumpCommentInfoPage(Context context, Bundle bundle) {
        ActionJumpUtil.startActivityByParams(context, CommentInfoPage.class.getName(), bundle);
    }

    /**
     * 二级频道列表页
     */
    public static void actionJumpSubChannelPage(Context context, Bundle bundle) {
        ActionJumpUtil.startActivityByParams(context, SubChannelActivity.class.getName(), bundle);
    }

    /**
     * 城市列表页
     */
    public static void actionJumpCityListPage(Context context, Bundle bundle) {
        ActionJumpUtil.startActivityByParams(context, CityListActivity.class.getName(), bundle);
    }

}
