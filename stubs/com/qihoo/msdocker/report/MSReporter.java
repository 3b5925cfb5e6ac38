// Stand-in for the engine's stats reporter (com.qihoo.msdocker.report.MSReporter), an SDK of the
// maker that is not available. Its events go into the app's own stats store through QHStatAgent,
// which keeps them in its report database and uploads them to the configured stats server.
package com.qihoo.msdocker.report;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class MSReporter {
    private static Context appContext;
    private static final HashMap<String, Long> resumedAt = new HashMap<>();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void onEvent(Context context, String key, HashMap<String, String> attrs) {
        QHStatAgent.onEvent(context, key, attrs, 1, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
    }

    public static void onEvent(Context context, String key, String label, int count) {
        QHStatAgent.onEvent(context, key, label, count, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
    }

    /** Starts timing the activity's visible period. */
    public static synchronized void onResume(Activity activity) {
        resumedAt.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
    }

    /** Reports how many seconds the activity was in front since its onResume. */
    public static void onPause(Activity activity) {
        String name = activity.getClass().getName();
        Long start;
        synchronized (MSReporter.class) {
            start = resumedAt.remove(name);
        }
        Context context = appContext != null ? appContext : activity.getApplicationContext();
        if (start != null && context != null) {
            int seconds = (int) ((SystemClock.elapsedRealtime() - start) / 1000);
            onEvent(context, "page_duration", name, seconds);
        }
    }
}
