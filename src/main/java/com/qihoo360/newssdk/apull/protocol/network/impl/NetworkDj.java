/*
 * Sends one tracking report, either a page view or a click, to the report URLs from ApullSdkConst.
 * fetch queues fetchImpl on the shared report pool, and fetchImpl picks reportPv or reportClick
 * from the dot type. Each report builds a fresh HTTP client with 15-second connect and read
 * timeouts, sends once, logs the status only when DEBUG is set, and shuts the client down
 * afterwards. Failures are swallowed, so the caller gets no result.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullDj;
import com.qihoo360.newssdk.utils.LogX;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public class NetworkDj extends ApullNetworkReportBase {

    private final String mTag;
    private final String mDotType;
    private final Context mContext;
    private final ApullReportBase mReport;

    /**
     * dotType must not be null, since fetchImpl calls equals on it; the report must be a
     * ReportApullDj, because both report methods cast to it.
     */
    public NetworkDj(Context context, String tag, ApullReportBase report, String dotType) {
        mContext = context.getApplicationContext();
        mTag = tag;
        mReport = report;
        mDotType = dotType;
    }

    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {

            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    /**
     * Dot types other than "pv" and "click" send nothing.
     */
    private void fetchImpl() {
        if (mDotType.equals("pv")) {
            reportPv();
        } else if (mDotType.equals("click")) {
            reportClick();
        }
    }

    /**
     * Page views go out as a POST whose body is the parameter list form-encoded in UTF-8; an empty
     * list is only logged and no request is made.
     */
    private void reportPv() {
        List<BasicNameValuePair> request = ((ReportApullDj) mReport).getPvParamList();

        HttpPost httpPost;
        HttpClient httpClient = null;
        HttpResponse httpResponse;

        if (request.isEmpty()) {
            if (DEBUG) {
                Log.d(mTag, "report djpv: request=" + null);
            }
        } else {
            if (DEBUG) {
                LogX.printLongLog(mTag, "report djpv: request=", request.toString());
            }
            try {
                String url = ApullSdkConst.getAdDjPvReportUrl();
                httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(request, HTTP.UTF_8));

                httpClient = new DefaultHttpClient();
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, TIMEOUT);
                httpPost.setParams(params);

                // The response body is never read; the status code is used only for the debug log.
                httpResponse = httpClient.execute(httpPost);

                int statusCode = httpResponse.getStatusLine().getStatusCode();

                if (DEBUG) {
                    Log.d(mTag, "report djpv statusCode=" + statusCode);
                }
            } catch (Exception e) {
            } finally {
                // Shuts down the connection manager of the client created for this call; the null
                // check covers an exception thrown before the client was built.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }

    /**
     * Clicks go out as a GET: the pairs are form-encoded in UTF-8 and appended after "?", so pairs
     * a=1 and b=2 give "<click url>?a=1&b=2". A null or empty list sends nothing.
     */
    private void reportClick() {
        List<NameValuePair> request = ((ReportApullDj) mReport).getClickParamList();
        if (request == null || request.isEmpty()) {
            if (DEBUG) {
                Log.d(mTag, "report djclick: request=" + null);
            }
        } else {

            String url = ApullSdkConst.getAdDjClickReportUrl() + "?"
                    + URLEncodedUtils.format(request, HTTP.UTF_8);

            if (DEBUG) {
                Log.d(mTag, "report djclick: request=" + url);
            }

            HttpGet httpGet = null;
            HttpClient httpClient = null;
            HttpResponse httpResponse;

            try {
                httpGet = new HttpGet(url);
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, TIMEOUT);
                httpGet.setParams(params);
                httpClient = new DefaultHttpClient();
                httpResponse = httpClient.execute(httpGet);

                int statusCode = httpResponse.getStatusLine().getStatusCode();

                if (DEBUG) {
                    Log.d(mTag, "report djclick: statusCode=" + statusCode);
                }
            } catch (Exception e) {
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }
}
