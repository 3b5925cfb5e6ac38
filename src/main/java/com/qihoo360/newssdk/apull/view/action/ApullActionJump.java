package com.qihoo360.newssdk.apull.view.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.page.ApullAdWebViewPage;
import com.qihoo360.newssdk.apull.page.AppDetailActivity;
import com.qihoo360.newssdk.apull.page.NewsVideoAdPage;
import com.qihoo360.newssdk.apull.view.utils.ApullUrlFilter;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.view.action.ActionJump;

/**
 * Page jumps of the ad views: the apull pages (app detail, ad web page, video ad page) are
 * opened here, news pages through ActionJump.
 */
public class ApullActionJump {

    /**
     * 不感兴趣
     */
    public static void actionIngore(TemplateBase t) {
        if (t != null) {
            t.isIgnored = true;
            RemoveSync.doRemove(t);
        }
    }

    /**
     * 应用详情页
     */
    public static void actionJumpAppDetail(Context context, TemplateBase template) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_initial_template", template.toJsonString());
        bundle.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        startActivity(context, AppDetailActivity.class.getName(), bundle);
    }

    /**
     * 广告web容器
     */
    public static void actionJumpAdWebviewWithTemplate(Context context, String url, TemplateBase template) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("extra_key_initial_url", url);
        }
        if (template != null) {
            bundle.putString("extra_key_initial_template", template.toJsonString());
            bundle.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        }
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                startSuccess = inf.startWebViewActivity(context, NewsSDK.getPkgName(), ApullUrlFilter.ReplaceUidAndSign(url), null);
            }
        }
        if (!startSuccess) {
            startActivity(context, ApullAdWebViewPage.class.getName(), bundle);
        }
    }

    /**
     * 视频广告页
     */
    public static void actionJumpVideoAdPage(Context context, Bundle bundle) {
        startActivity(context, NewsVideoAdPage.class.getName(), bundle);
    }

    public static boolean actionJumpUrl(Context context, String url, Bundle bundle) {
        return ActionJump.actionJumpUrl(context, url, bundle);
    }

    public static void actionJumpUrlByTemplate(Context context, TemplateNews template) {
        ActionJump.actionJumpUrlByTemplate(context, template);
    }

    public static void actionJumpVideoPageByTemplate(Context context, TemplateBase template, int position) {
        ActionJump.actionJumpVideoPageByTemplate(context, template, position);
    }

    public static void actionJumpImagePageByTemplate(Context context, TemplateBase template) {
        ActionJump.actionJumpImagePageByTemplate(context, template);
    }

    public static void actionJumpSearchResult(Context context, SceneCommData commData, String query, String referer) {
        ActionJump.actionJumpSearchResult(context, commData, query, referer);
    }

    /**
     * The host's start interface first, then an explicit Intent in the host package.
     */
    private static void startActivity(Context context, String className, Bundle extras) {
        boolean startSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface inf = NewsSDK.getStartActivityInterface();
            if (inf != null) {
                startSuccess = inf.startActivity(context, NewsSDK.getPkgName(), className, extras);
            }
        }
        if (!startSuccess) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(NewsSDK.getPkgName(), className));
            if (extras != null) {
                it.putExtras(extras);
            }
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
