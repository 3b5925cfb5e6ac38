/*
 * Static helpers that read launch arguments from an Intent's extras through NewsExportArgsUtil,
 * each returning null when the intent, its extras or the needed value is absent. Templates are
 * rebuilt from a JSON string, and news templates then take any refer scene carried in the same
 * bundle. Scene data comes from its own JSON entry or, when that is empty, from the scene data of
 * a news template parsed from the intent.
 */
package com.qihoo360.newssdk.apull.view.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

public class ApullActivityParamUtil {

    public static String getUrlWithIntent(Intent intent) {
        String url = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                url = NewsExportArgsUtil.fetchInitialUrl(bundle);
            }
        }
        return url;
    }

    public static TemplateBase getTemplateWithIntent(Intent intent) {
        TemplateBase item = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String json = NewsExportArgsUtil.fetchInitialTemplate(bundle);
                // A null or empty JSON string leaves item null and skips parsing entirely.
                if (!TextUtils.isEmpty(json)) {
                    item = TemplateBase.createFromJsonString(json);
                    // referFilter also accepts a null item, because instanceof is false for null.
                    referFilter(item, bundle);
                }
            }
        }
        return item;
    }

    private static void referFilter(TemplateBase item, Bundle bundle) {
        if (item instanceof TemplateNews) {
            int scene = NewsExportArgsUtil.fetchReferScene(bundle);
            int subscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
            // Both values zero means no refer scene was passed, and the template keeps its own
            // values. Any nonzero value overwrites both: scene 3 with subscene 0 sets
            // referSubscene to 0.
            if (scene != 0 || subscene != 0) {
                item.referScene = scene;
                item.referSubscene = subscene;
            }
        }
    }

    public static SceneCommData getSceneCommDataWithIntent(Intent intent) {
        SceneCommData data = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String json = NewsExportArgsUtil.fetchSceneCommData(bundle);
                if (!TextUtils.isEmpty(json)) {
                    data = SceneCommData.createFromJsonString(json);
                } else {
                    // The fallback parses the template JSON again from the same intent,
                    // refer-scene override included, and takes scene data only from a news
                    // template.
                    TemplateBase item = getTemplateWithIntent(intent);
                    if (item != null && item instanceof TemplateNews) {
                        TemplateNews templateNews = (TemplateNews) item;
                        data = templateNews.getSceneCommData();
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns the extras bundle itself, or null when the intent is null.
     */
    public static Bundle getExtrasWithIntent(Intent intent) {
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        return bundle;
    }
}
