/*
 * Reads launch arguments back out of an Intent's extras through NewsExportArgsUtil, rebuilding a
 * TemplateBase or SceneCommData from their JSON strings. Each getter returns null when the intent
 * or its extras are missing.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

public class ActivityParamUtil {

    public static String getUrlWithIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return NewsExportArgsUtil.fetchInitialUrl(bundle);
            }
        }
        return null;
    }

    public static String getStringWithIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return NewsExportArgsUtil.fetchInitialString(bundle);
            }
        }
        return null;
    }

    public static TemplateBase getTemplateWithIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String jsonString = NewsExportArgsUtil.fetchInitialTemplate(bundle);
                if (!TextUtils.isEmpty(jsonString)) {
                    TemplateBase t = TemplateBase.createFromJsonString(jsonString);
                    // Refer values from the bundle are applied before the template is returned, so
                    // getSceneCommDataWithIntent also sees them. A null parse result passes
                    // through referFilter untouched, because instanceof is false for null.
                    referFilter(t, bundle);
                    return t;
                }
            }
        }
        return null;
    }

    private static void referFilter(TemplateBase t, Bundle bundle) {
        if (t instanceof TemplateNews) {
            int referScene = NewsExportArgsUtil.fetchReferScene(bundle);
            int referSubscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
            // Both fields are overwritten together when either value is nonzero, so scene 5 with
            // subscene 0 sets referSubscene to 0. When both are 0, the template keeps its parsed
            // values.
            if (referScene != 0 || referSubscene != 0) {
                t.referScene = referScene;
                t.referSubscene = referSubscene;
            }
        }
    }

    public static SceneCommData getSceneCommDataWithIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String jsonString = NewsExportArgsUtil.fetchSceneCommData(bundle);
                if (!TextUtils.isEmpty(jsonString)) {
                    return SceneCommData.createFromJsonString(jsonString);
                } else {
                    // Without an explicit scene string, scene data is derived from the re-parsed
                    // template, but only for TemplateNews; other template types give null.
                    TemplateBase template = getTemplateWithIntent(intent);
                    if (template != null) {
                        if (template instanceof TemplateNews) {
                            return template.getSceneCommData();
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Bundle getExtrasWithIntent(Intent intent) {
        if (intent != null) {
            return intent.getExtras();
        }
        return null;
    }

}
