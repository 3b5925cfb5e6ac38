/*
 * Sends a page-view or click beacon for the first activity of a TemplateApullActivity. fetch
 * checks that this item's extension JSON holds a "gxb_ex" object and only then queues updateReport
 * on the shared report pool. updateReport picks the "pvU" or "clickU" URL from that object,
 * appends app and device parameters from makeCommonParams, and issues one GET with 15-second
 * timeouts. mActivityItem is set by fetch before the task is queued and is read on the worker
 * thread.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.utils.SystemUtil;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NetworkGXBReport extends ApullNetworkReportBase {
    private final TemplateApullActivity mTemplate;
    private final String mDotType;
    private final Context mContext;

    private ApullActivityItem mActivityItem;

    public NetworkGXBReport(Context context, TemplateApullActivity template, String dotType) {
        this.mContext = context;
        this.mTemplate = template;
        this.mDotType = dotType;
    }

    public void fetch() {
        // With no template, no activities or no gxb_ex object, no task is queued and mTask keeps
        // its previous value.
        if (mTemplate != null && mTemplate.activity_list != null && mTemplate.activity_list.size() > 0) {
            mActivityItem = mTemplate.activity_list.get(0);
            if (isGxbSupport(mActivityItem)) {
                mTask = sExecutors.submit(new Runnable() {
                    @Override
                    public void run() {
                        fetchImpl();
                    }
                });
            }
        }
    }

    private void fetchImpl() {
        updateReport();
    }

    private void updateReport() {
        if (mActivityItem != null) {
            HttpClient httpClient = new DefaultHttpClient();

            // Any dot type other than "click", including "pv", reads the "pvU" URL.
            String key = "pvU";
            if ("pv".equals(mDotType)) {
                key = "pvU";
            } else if ("click".equals(mDotType)){
                key = "clickU";
            }

            try {
                JSONObject gxbObjects = new JSONObject(mActivityItem.extension);
                JSONObject gxbObjectEx = gxbObjects.optJSONObject("gxb_ex");
                // optString returns an empty string for a missing key, so an absent URL skips the
                // request.
                String reportUrl = gxbObjectEx.optString(key);

                if (!TextUtils.isEmpty(reportUrl)) {
                    if (!reportUrl.endsWith("&")) {
                        reportUrl += "&";
                    }
                    reportUrl += makeCommonParams();

                    HttpGet httpGet = new HttpGet(reportUrl);
                    HttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
                    HttpConnectionParams.setSoTimeout(params, TIMEOUT);
                    httpGet.setParams(params);
                    httpClient.execute(httpGet);
                }
            } catch (Throwable e) {
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Builds the parameters in a fixed order: an, dh (height), dw (width), ai, av, dn, then dm and
     * dim only when non-empty, with do=0 last. If a call in the try block throws, the parameters
     * added so far are kept and do=0 is still appended. Only an, dn and dm pass through
     * safeEncode.
     */
    private String makeCommonParams() {
        StringBuilder buider = new StringBuilder();
        buider.append("an=" + safeEncode(NewsSDK.getProduct()));
        int wPixl = mContext.getResources().getDisplayMetrics().widthPixels;

        int wHpixl = mContext.getResources().getDisplayMetrics().heightPixels;
        buider.append("&dh=" + wHpixl);
        buider.append("&dw=" + wPixl);
        String packageName = NewsSDK.getPkgName();
        buider.append("&ai=" + packageName);
        buider.append("&av=" + NewsSDK.getVersion());
        try {
            buider.append("&dn=" + safeEncode(Build.MODEL));
            String mac = SystemUtil.getMacAddress(mContext);
            if (!TextUtils.isEmpty(mac)) {
                buider.append("&dm=" + safeEncode(mac));
            }
            if (!TextUtils.isEmpty(NewsSDK.getImei())) {
                buider.append("&dim=" + NewsSDK.getImei());
            }
        } catch (Throwable e) {
        }
        buider.append("&do=0");
        return buider.toString();
    }

    /**
     * Returns the input unchanged when it is null or empty, or when encoding throws.
     */
    private String safeEncode(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                s = URLEncoder.encode(s, "UTF-8");
            } catch (Throwable th) {
            }
        }
        return s;
    }

    /**
     * True only when the extension is non-empty, parses as a JSON object and contains a "gxb_ex"
     * object; a parse error or a null item ends in the catch and gives false.
     */
    public static boolean isGxbSupport(ApullActivityItem activityItem) {
        try {
            if (!TextUtils.isEmpty(activityItem.extension)) {
                JSONObject gxbObjects = new JSONObject(activityItem.extension);
                JSONObject gxbObjectEx = gxbObjects.optJSONObject("gxb_ex");
                if (gxbObjectEx != null) {
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
}
