/*
 * Sends tracking pings for each item of an mv report. fetch queues fetchImpl on the shared
 * executor, so the caller's thread never blocks on network work. fetchImpl turns the mDotType
 * string into a numeric event code. report(item, type) then picks the EventTrack entries with that
 * code, and report(url) sends one HTTP GET per notify URL, one after another on the executor
 * thread. Response status is only logged. An exception on one URL is caught, and the loop moves on
 * to the next.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.EventTrack;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullMv;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings({"deprecation", "unused"})
public class NetworkMv extends ApullNetworkReportBase {
    private final String mTag;
    private final Context mContext;
    private final ApullReportBase mReport;
    private final String mDotType;

    public NetworkMv(Context context, String tag, ApullReportBase report, String dottype) {
        mContext = context;
        mTag = tag;
        mReport = report;
        mDotType = dottype;
    }

    @Override
    public void fetch() {
        if (DEBUG)
            Log.d(mTag, "fetch");

        // The Future goes into the inherited mTask field, and fetch returns as soon as the
        // Runnable is queued on sExecutors.
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        // The cast assumes mReport was built as a ReportApullMv; any other subtype throws
        // ClassCastException on the executor thread. A null or empty list sends nothing.
        List<ApullMvItem> mvItems = ((ReportApullMv) mReport).getMvItems();

        if (mvItems != null && mvItems.size() > 0) {
            for (ApullMvItem mvItem : mvItems) {
                // Maps "pv" to 1, "click" to 2, "open" to 3, "begin_download" to 4, "downloaded"
                // to 5, "installed" to 6 and "opened" to 7; any other string sends nothing. For
                // example, "click" gives type 2, so every item pings only its eventType 2 URLs.
                // The same dot type is applied to every item in the list.
                if (mDotType.equals("pv")) {
                    report(mvItem, 1);
                } else if (mDotType.equals("click")) {
                    report(mvItem, 2);
                } else if (mDotType.equals("open")) {
                    report(mvItem, 3);
                } else if (mDotType.equals("begin_download")) {
                    report(mvItem, 4);
                } else if (mDotType.equals("downloaded")) {
                    report(mvItem, 5);
                } else if (mDotType.equals("installed")) {
                    report(mvItem, 6);
                } else if (mDotType.equals("opened")) {
                    report(mvItem, 7);
                }
            }
        }
    }

    // Skips null items and null or empty event_track lists. Several EventTrack entries may share
    // the same eventType, and each one's URLs are requested in list order.
    private void report(ApullMvItem mvItem, int type) {
        if (mvItem != null && mvItem.event_track != null && mvItem.event_track.size() > 0) {
            for (EventTrack eventTrack : mvItem.event_track) {
                if (eventTrack != null && eventTrack.eventType == type && eventTrack.notifyUrls != null && eventTrack.notifyUrls.size() > 0) {
                    for (String url : eventTrack.notifyUrls) {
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
            // Declared outside the try so the finally block can still shut the client down when
            // execute throws.
            HttpClient httpclient = null;
            try {
                // Takes the user agent from the runtime's http.agent system property, so pings
                // carry the same agent string as the platform's default HTTP stack.
                String userAgent = System.getProperty("http.agent");
                if (DEBUG)
                    Log.d(mTag, "ua = " + userAgent);
                HttpParams httpParameters = new BasicHttpParams();
                HttpProtocolParams.setUserAgent(httpParameters, userAgent);
                HttpGet httpRequest = new HttpGet(url);
                httpclient = new DefaultHttpClient(httpParameters);

                // This second params object is set on the request, not the client, and gives both
                // connect and socket reads a 15000 ms limit, so a stalled server holds the
                // executor thread for about 15 s per phase.
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connect and read timeouts are both set to 15000 ms on the request.
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                httpRequest.setParams(httpParams);

                HttpResponse httpResponse = httpclient.execute(httpRequest);
                // The status code is read only for the debug log; a 4xx or 5xx reply is handled
                // the same as a 200.
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (DEBUG)
                    Log.d(mTag, "statusCode:" + statusCode);
            } catch (Exception e) {
            } finally {
                // The null check covers the case where an exception is thrown before the client is
                // constructed; shutdown releases the client's connections after every attempt.
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
