package com.qihoo.sdk.report;

import android.content.Context;
import android.content.Intent;

import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo.sdk.report.network.NetworkService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the stats SDK: events are stored in the report database and uploaded in batches by
 * NetworkService, which each event starts.
 */
public class QHStatAgent {

    /** How soon an event should go out; L1 is the most urgent. */
    public enum DataUploadLevel {
        L1, L2, L3, L4, L5, L6, L7, L8, L9
    }

    /** Sampling plan the event belongs to; it is sent along with the event. */
    public enum SamplingPlan {
        A, B, C
    }

    private static volatile boolean uploadFailed;
    private static String channel;

    public static void setLoggingEnabled(boolean enabled) {
        Utils.loggingEnabled = enabled;
    }

    public static void setChannel(Context context, String ch) {
        channel = ch;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setUploadFailed(boolean failed) {
        uploadFailed = failed;
    }

    public static boolean isUploadFailed() {
        return uploadFailed;
    }

    public static void onEvent(Context context, String key, int count) {
        onEvent(context, key, (HashMap<String, String>) null, count, DataUploadLevel.L5, SamplingPlan.B);
    }

    public static void onEvent(Context context, String key, HashMap<String, String> value, int count, DataUploadLevel level, SamplingPlan plan) {
        try {
            Context app = context.getApplicationContext();
            JSONObject event = EventBuilder.build(app, key, null, value, count, null, channel, System.currentTimeMillis());
            if (plan != null) {
                event.put("sp", plan.name());
            }
            save(app, event, level);
        } catch (Throwable t) {
            Utils.logError("QHStatAgent", "onEvent", t);
        }
    }

    /** An event with a single text value (the label). */
    public static void onEvent(Context context, String key, String label, int count, DataUploadLevel level, SamplingPlan plan) {
        try {
            Context app = context.getApplicationContext();
            JSONObject event = EventBuilder.build(app, key, label, null, count, null, channel, System.currentTimeMillis());
            if (plan != null) {
                event.put("sp", plan.name());
            }
            save(app, event, level);
        } catch (Throwable t) {
            Utils.logError("QHStatAgent", "onEvent", t);
        }
    }

    public static void onError(Context context, String error, String tag) {
        try {
            Context app = context.getApplicationContext();
            Map<String, String> detail = new HashMap<String, String>();
            detail.put("error", error);
            detail.put("tag", tag);
            JSONObject event = EventBuilder.build(app, "__DC_Error__", null, detail, 1, null, channel, System.currentTimeMillis());
            save(app, event, DataUploadLevel.L5);
        } catch (Throwable t) {
            Utils.logError("QHStatAgent", "onError", t);
        }
    }

    private static void save(Context app, JSONObject event, DataUploadLevel level) {
        if (!ReportDatabase.isInitialized()) {
            ReportDatabase.init(app);
        }
        ReportDatabase.saveEvent(app, event, false, level);
        Intent service = new Intent(app, NetworkService.class);
        if (level.ordinal() <= DataUploadLevel.L1.ordinal()) {
            service.putExtra("immediately", true);
        }
        try {
            app.startService(service);
        } catch (Throwable t) {
            Utils.logError("QHStatAgent", "start NetworkService", t);
        }
    }
}
