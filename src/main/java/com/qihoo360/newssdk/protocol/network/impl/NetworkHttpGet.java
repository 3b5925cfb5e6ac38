/*
 * Performs one HTTP GET for a request away from the caller's thread. fetch submits fetchImpl to
 * the shared pool. fetchImpl takes the URI and cookie from the RequestBase, reads the whole body,
 * gunzipping it when the server declares gzip, and classifies the outcome. It then records the
 * outcome in NetworkPerformance and calls the listener on the pool thread. The listener receives
 * the start and end times, the body or null, and one NetworkPerf code.
 */
package com.qihoo360.newssdk.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.utils.LogX;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkHttpGet extends NetworkRequestBase {

    /**
     * Invoked on a pool thread. response is null after any exception or a non-2xx status.
     */
    public interface Listener {
        void onResponse(Context context, long begin, long end, RequestBase base, String response, int performance);
    }

    private final Context mContext;
    private final RequestBase mRequest;
    private final Listener mListener;
    
    public NetworkHttpGet(Context context, RequestBase base, Listener listener) {
        // Keeping only the application context means a shorter-lived context passed in is not
        // retained.
        mContext = context.getApplicationContext();
        mRequest = base;
        mListener = listener;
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
     * Does nothing if fetch was never called. If the task is cancelled before it starts, the
     * listener is never called.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
    
    private void fetchImpl() {
        InputStream is = null;
        InputStream gis = null;
        String resp = null;
        int performance = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        // Stays 0 when an exception happens before the status is read, so NetworkPerformance then
        // records 0 as the HTTP status.
        int statusCode = 0;
        HttpClient client = null;
        
        final long time_start = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "fetch begin " + time_start);
        }
        
        try {
            String uri = mRequest.getURI();
            if (DEBUG) {
                LogX.printLongLog(TAG, "fetchuri:", uri);
            }
            
            client = new DefaultHttpClient();
            HttpGet get = new HttpGet(uri);
            BasicHttpParams hp = new BasicHttpParams();
            // The same value bounds both the connect and each socket read.
            HttpConnectionParams.setConnectionTimeout(hp, TIMEOUT);
            HttpConnectionParams.setSoTimeout(hp, TIMEOUT);
            get.setParams(hp);
            get.addHeader("Accept-Encoding", "gzip,deflate");

            String cookie = mRequest.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                get.addHeader("Cookie", cookie);
            }
            
            HttpResponse response = client.execute(get);
            is = response.getEntity().getContent();
            
            // check gzip
            boolean isGzip = false;
            Header[] headers = response.getHeaders("Content-Encoding");
            if (headers != null) {
                for (Header header : headers) {
                    // A single Content-Encoding header equal to "gzip", compared without regard to
                    // case, is enough to switch to decompression.
                    if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
                        isGzip = true;
                        break;
                    }
                }
            }
            
            InputStream newis = null;
            if (isGzip) {
                if (DEBUG) {
                    Log.d(TAG, "is gzip");
                }
                gis = new GZIPInputStream(is);
                newis = gis;
            } else {
                newis = is;
            }
            
            // readLine strips line terminators, so a multi-line body is joined without newlines.
            BufferedReader br = new BufferedReader(new InputStreamReader(newis, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            resp = sb.toString();
            if (DEBUG) {
                LogX.printLongLog(TAG, "fetchresponse:", resp);
            }
            // Only a 2xx status counts as success; any other status is reported as a fail.
            performance = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
            // The body has already been read by this point. For a non-2xx status it is then
            // discarded; for example, 404 yields HTTP_FAIL and a null response.
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                performance = NetworkPerformance.NetworkPerf.HTTP_FAIL;
                resp = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            // Only a connect timeout counts as HTTP_TIMEOUT. A socket read timeout throws a
            // different exception type and is reported as HTTP_FAIL.
            if (e instanceof ConnectTimeoutException) {
                performance = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
            } else {
                performance = NetworkPerformance.NetworkPerf.HTTP_FAIL;
            }
        } finally {
            // Each cleanup step has its own try block because gis, is or client may still be null
            // if an earlier step failed. The catch absorbs that, and the next step still runs.
            try {
                gis.close();
            } catch (Throwable e) {
            }
            try {
                is.close();
            } catch (Throwable e) {
            }
            try {
                client.getConnectionManager().shutdown();
            } catch (Throwable e) {
            }
        }
        
        // The measured delay includes the cleanup. The arguments fill add's http_status slot with
        // statusCode and its net_status slot with the outcome code.
        NetworkPerformance.add(System.currentTimeMillis() - time_start, statusCode, performance);
        
        final long time_end = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "fetch end " + time_end);
        }
        // The listener is called on failure too, with a null response and the failure code.
        if (mListener != null) {
            mListener.onResponse(mContext, time_start, time_end, mRequest, resp, performance);
        }
    }
}
