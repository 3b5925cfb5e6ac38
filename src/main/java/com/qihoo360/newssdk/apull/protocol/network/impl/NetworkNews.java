/*
 * Sends tracking pings for the news items of a report. fetch queues fetchImpl on the shared
 * executor. fetchImpl maps mDotType to an event code, report(item, type) selects the EventTrack
 * entries with that code, and report(url) issues one HTTP GET per URL. Only page views and clicks
 * are handled, and the response status is used only for debug logging.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullNews;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.model.impl.news.EventTrack;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkNews extends ApullNetworkReportBase {
    private final String mTag;
    private final Context mContext;
    private final ApullReportBase mReport;
    private final String mDotType;

    public NetworkNews(Context context, String tag, ApullReportBase report, String dottype) {
        mContext = context;
        mTag = tag;
        mReport = report;
        mDotType = dottype;
    }

    @Override
    public void fetch() {
        if (DEBUG)
            Log.d(mTag, "fetch");

        // The Future goes into the inherited mTask field, and fetch returns without waiting.
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        // The cast assumes mReport is a ReportApullNews; a null or empty item list sends nothing.
        List<ApullNewsItem> newsItems = ((ReportApullNews) mReport).getNewsItems();

        if (newsItems != null && newsItems.size() > 0) {
            for (ApullNewsItem newsItem : newsItems) {
                // Only "pv" (type 1) and "click" (type 2) are recognised; any other dot type sends
                // no requests. mDotType must be non-null, or equals throws on the executor thread.
                if (mDotType.equals("pv")) {
                    report(newsItem, 1);
                } else if (mDotType.equals("click")) {
                    report(newsItem, 2);
                }
            }
        }
    }

    /**
     * Null items, null tracks and empty URL lists are skipped; matching is on EventTrack.type, and
     * URLs are sent in list order.
     */
    private void report(ApullNewsItem newsItem, int type) {
        if (newsItem != null && newsItem.event_track != null && newsItem.event_track.size() > 0) {
            for (EventTrack eventTrack : newsItem.event_track) {
                if (eventTrack != null && eventTrack.type == type && eventTrack.urls != null && eventTrack.urls.size() > 0) {
                    for (String url : eventTrack.urls) {
                        report(url);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"resource"})
    private void report(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (DEBUG)
                Log.d(mTag, "reporttype = " + mDotType + " and url = " + url);
            try {
                // The runtime's http.agent property becomes the User-Agent, matching the
                // platform's default HTTP agent string.
                String userAgent = System.getProperty("http.agent");
                if (DEBUG)
                    Log.d(mTag, "ua = " + userAgent);
                HttpParams httpParameters = new BasicHttpParams();
                HttpProtocolParams.setUserAgent(httpParameters, userAgent);
                HttpGet httpRequest = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                // These params are attached to the request, not the client, so the timeouts apply
                // to this GET.
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connect and socket timeouts are both 15000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                httpRequest.setParams(httpParams);

                // The inner finally shuts the client down after every execute, whether it succeeds
                // or throws. The outer catch then absorbs the exception, so the next URL is still
                // tried.
                try {
                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    // The status is only logged; error replies are not retried or reported.
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (DEBUG)
                        Log.d(mTag, "statusCode:" + statusCode);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
            }
        }
    }
}
