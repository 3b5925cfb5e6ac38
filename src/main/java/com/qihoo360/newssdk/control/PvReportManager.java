package com.qihoo360.newssdk.control;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Impressions of the items a list has shown: queued per channel as they scroll into view
 * (addReport) and sent when the list settles (doReport), each item once. doFirstReport queues and
 * sends a channel's first screen; reportScroll tells once per channel visit that its list was
 * scrolled.
 */
public class PvReportManager {
    private static final Map<String, List<TemplateBase>> sPending = new HashMap<String, List<TemplateBase>>();
    private static final Set<String> sScrollReported = new HashSet<String>();

    public static synchronized void addReport(int scene, int subscene, String channel, TemplateBase template) {
        if (template == null || template.pv_reported) {
            return;
        }
        String key = SceneKeyUtil.getChannelId(scene, subscene, channel);
        List<TemplateBase> list = sPending.get(key);
        if (list == null) {
            list = new ArrayList<TemplateBase>();
            sPending.put(key, list);
        }
        if (!list.contains(template)) {
            list.add(template);
        }
    }

    public static void doReport(Context context, int scene, int subscene, String channel) {
        List<TemplateBase> list;
        synchronized (PvReportManager.class) {
            list = sPending.remove(SceneKeyUtil.getChannelId(scene, subscene, channel));
        }
        if (list == null) {
            return;
        }
        for (TemplateBase t : list) {
            if (t.pv_reported) {
                continue;
            }
            t.pv_reported = true;
            report(context, t);
        }
    }

    public static void doFirstReport(Context context, int scene, int subscene, String channel, List<TemplateBase> list) {
        synchronized (PvReportManager.class) {
            sScrollReported.remove(SceneKeyUtil.getSceneId(scene, subscene));
        }
        if (list != null) {
            for (TemplateBase t : list) {
                if (t != null) {
                    t.pv_added = true;
                    addReport(scene, subscene, channel, t);
                }
            }
        }
        doReport(context, scene, subscene, channel);
    }

    public static void reportScroll(Context context, SceneCommData data) {
        if (data == null) {
            return;
        }
        synchronized (PvReportManager.class) {
            if (!sScrollReported.add(SceneKeyUtil.getSceneId(data.scene, data.subscene))) {
                return;
            }
        }
        ReportManager.reportNewsNormalClickBySceneCo(context, data, "scroll", null);
    }

    private static void report(Context context, TemplateBase t) {
        if (t instanceof TemplateApullApp) {
            ApullReportManager.reportApullSspAppPv(context, (TemplateApullApp) t);
        } else if (t instanceof TemplateApullMv) {
            ApullReportManager.reportApullSspMvPv(context, (TemplateApullMv) t);
        } else if (t instanceof TemplateApullNews) {
            ApullReportManager.reportApullSspNewsPv(context, (TemplateApullNews) t);
        } else if (t instanceof TemplateApullActivity) {
            ApullReportManager.reportApullSspActivityPv(context, (TemplateApullActivity) t);
        } else if (t instanceof TemplateApullTongCheng) {
            ApullReportManager.reportApullSspTongChengPv(context, (TemplateApullTongCheng) t);
        } else if (t instanceof TemplateApullInmobi) {
            ApullReportManager.reportInmobiPv(context, (TemplateApullInmobi) t);
        } else if (t instanceof TemplateMvSdk) {
            ApullSdkReportManager.reportMvSdkPv(context, (TemplateMvSdk) t);
        } else if (t instanceof TemplateGdt) {
            ApullSdkReportManager.reportGdtPv(context, (TemplateGdt) t);
        } else if (t instanceof TemplateAdx) {
            ApullSdkReportManager.reportAdxPv(context, (TemplateAdx) t);
        } else {
            ReportManager.reportNewsPvUrlByTem(context, t, "show", null);
        }
    }
}
