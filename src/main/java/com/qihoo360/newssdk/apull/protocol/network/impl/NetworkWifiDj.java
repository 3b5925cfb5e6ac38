/*
 * Sends one wifi dj tracking report in the background. The dot type picks either a page-view POST
 * or a click GET. fetch queues fetchImpl on the shared executor and keeps its Future in mTask.
 * fetchImpl reads the matching parameter list from the report object and sends it with a new HTTP
 * client built for that call. Nothing goes back to the caller: the status code is only logged when
 * DEBUG is set, and any exception is dropped.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullWifiDj;
import com.qihoo360.newssdk.utils.LogX;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NetworkWifiDj extends ApullNetworkReportBase {
    private final Context mContext;
    private final String mTag;
    /**
     * Must be a ReportApullWifiDj, because both send methods cast it; any other type throws
     * ClassCastException on the worker thread.
     */
    private final ApullReportBase mReport;
    /**
     * Selects the request kind, "pv" or "click". Any other value makes fetchImpl send nothing. It
     * must not be null, because fetchImpl calls equals on it.
     */
    private final String mDotType;

    public NetworkWifiDj(Context context, String tag, ApullReportBase report, String dotType) {
        // Only the application context is kept, so a queued request does not hold a reference to a
        // short-lived context such as an Activity.
        mContext = context.getApplicationContext();
        mTag = tag;
        mReport = report;
        mDotType = dotType;
    }

    public void fetch() {
        // The network work runs on the executor thread, so fetch returns at once, and the Future
        // is stored in the inherited mTask field.
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        if (mDotType.equals("pv")){
            reportPv();
        }else if (mDotType.equals("click")){
            reportClick();
        }
    }

    private void reportPv() {
        List<BasicNameValuePair> nameValuePairs = ((ReportApullWifiDj)mReport).getPvParamList();
        // An empty list means there is nothing to report, so no request is made.
        if (nameValuePairs.isEmpty()) {
            if (DEBUG) {
                Log.d(mTag, "report wifidjpv: request=null");
            }
        } else {
            if (DEBUG) {
                LogX.printLongLog(mTag, "report wifidjpv: request=", nameValuePairs.toString());
            }
            HttpClient httpClient = null;
            try {
                HttpPost uriRequest = new HttpPost(ApullSdkConst.getAdWifidjPvReportUrl());
                // The parameters go in the body as form-encoded UTF-8. For example, the pairs (a,
                // "1 2") and (b, "x") become a=1+2&b=x.
                uriRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                httpClient = new DefaultHttpClient();
                HttpParams httpParams = new BasicHttpParams();
                // The connect and read timeouts are both set to 15000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                // The timeouts are set on this request's own params rather than on the client, so
                // they apply to this request.
                uriRequest.setParams(httpParams);
                HttpResponse resp = httpClient.execute(uriRequest);
                int statusCode = resp.getStatusLine().getStatusCode();
                if (DEBUG) {
                    Log.d(mTag, "report wifidjpv statusCode=" + statusCode);
                }
            } catch (Exception e) {
            } finally {
                // Each call builds its own client, so its connection manager is shut down here
                // whether execute returned or threw. If the failure happened before the client was
                // built, httpClient is still null and nothing needs releasing.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }


    private void reportClick() {
        List<BasicNameValuePair> nameValuePairList = ((ReportApullWifiDj) mReport).getClickParamList();
        // Unlike the pv path, a null list is also treated as nothing to report.
        if (nameValuePairList != null && !nameValuePairList.isEmpty()) {
            // Click parameters go in the query string: the encoded pairs are appended after '?'.
            // For example, the same pairs give base + "?a=1+2&b=x".
            String request = ApullSdkConst.getAdWifidjClickReportUrl() + "?" +
                    URLEncodedUtils.format(nameValuePairList, HTTP.UTF_8);
            if (DEBUG) {
                Log.d(mTag, "report wifidjclick: request=" + request);
            }

            HttpClient httpClient = null;
            try {
                HttpGet uriRequest = new HttpGet(request);
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                uriRequest.setParams(httpParams);
                httpClient = new DefaultHttpClient();
                HttpResponse resp = httpClient.execute(uriRequest);
                int statusCode = resp.getStatusLine().getStatusCode();

                if (DEBUG) {
                    Log.d(mTag, "report wifidjclick: statusCode=" + statusCode);
                }
            } catch (Exception e) {
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        } else {
            if (DEBUG) {
                Log.d(mTag, "report wifidjclick: request=null");
            }
        }
    }
}
