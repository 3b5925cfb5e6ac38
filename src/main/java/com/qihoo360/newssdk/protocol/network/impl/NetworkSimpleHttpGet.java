/*
 * Sends one or more report GETs in sequence on the shared report pool and ignores their responses.
 * fetch submits fetchImpl, which walks the report list with a single client and lets each report
 * adjust the request through onHandleRequest before it is sent. Each response body is discarded,
 * and the client is shut down after the loop. A failing report is skipped silently and the loop
 * moves on to the next one.
 */
package com.qihoo360.newssdk.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkReportBase;
import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.utils.LogX;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkSimpleHttpGet extends NetworkReportBase {

    private final List<ReportBase> mReportlist;
    private final String mTag;

    /**
     * A null report leaves the list empty, so fetchImpl returns without sending anything.
     */
    public NetworkSimpleHttpGet(Context context, String tag, ReportBase report) {
        mTag = tag;
        mReportlist = new ArrayList<ReportBase>();
        if (report != null) {
            mReportlist.add(report);
        }
    }

    /**
     * The caller's list is stored as given. A null or empty list makes fetchImpl return at once.
     */
    public NetworkSimpleHttpGet(String tag, List<ReportBase> reportlist) {
        mTag = tag;
        mReportlist = reportlist;
    }

    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        try {
            // Both guards return before a client is created, so nothing needs shutting down.
            if (mReportlist == null) {
                return;
            }
            if (mReportlist.size() == 0) {
                return;
            }

            HttpClient client = new DefaultHttpClient();
            // one request object is reused for every report, only its URI changes
            HttpGet get = null;
            for (ReportBase report : mReportlist) {
                try {
                    String uri = report.getURI();
                    if (DEBUG) {
                        LogX.printLongLog(mTag, "fetchuri:", uri);
                    }

                    if (get == null) {
                        get = new HttpGet(uri);
                        BasicHttpParams hp = new BasicHttpParams();
                        // The timeouts are set only when the request is first built, and they
                        // carry over to later reports because the else branch changes only the
                        // URI.
                        HttpConnectionParams.setConnectionTimeout(hp, TIMEOUT);
                        HttpConnectionParams.setSoTimeout(hp, TIMEOUT);
                        get.setParams(hp);
                    } else {
                        // URI.create throws on a malformed URI. The inner catch then skips that
                        // report and the loop continues with the next.
                        URI u = URI.create(uri);
                        get.setURI(u);
                    }

                    // Runs after the URI is set and before execute, so whatever the report changes
                    // on the request goes out with this send.
                    report.onHandleRequest(get);

                    // The response body is consumed so the client's single connection is
                    // released for the next request.
                    HttpResponse response = client.execute(get);
                    int status = response.getStatusLine().getStatusCode();
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }

                    if (DEBUG) {
                        Log.d(mTag, "status code:" + status);
                    }
                } catch (Exception e) {
                }
            }
            // Reached whatever each report's outcome, because exceptions from a single report are
            // caught inside the loop.
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
    }
}
