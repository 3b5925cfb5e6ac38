/*
 * Posts a string payload over HTTP and turns the status code into an UploadResponse, choosing
 * between two configured URLs by the shared NetworkReporter.enabled flag. getInstance hands out
 * one shared instance and also overwrites the static priority that getPriority returns. A 2xx
 * reply clears that flag, stores the resolved host address under "LastIP" and re-arms
 * checkPending. The first failure after that asks NetworkCheck for a status report and disarms it,
 * so repeated failures cause one report until the next success.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.os.Build;

import com.qihoo.sdk.report.common.LocalStore;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class HttpUploader implements Uploader {

    private static HttpUploader instance;
    private static int priority;
    /**
     * True when the next failed post may request a network-status report; only a successful post
     * sets it back.
     */
    private boolean checkPending = true;

    private HttpUploader() {
        // Turns off HTTP keep-alive for the whole process on API levels below 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public UploadResponse post(Context context, String data) throws IOException {
        UploadResponse response = new UploadResponse();
        String url;
        if (NetworkReporter.enabled) {
            url = SdkConfig.secondaryUrl;
        } else {
            url = SdkConfig.primaryUrl;
        }

        HttpURLConnection conn = null;
        try {
            String encoding = "UTF-8";
            conn = Utils.openConnection(url, "POST", data, encoding);
            int code = conn.getResponseCode();
            Utils.log("Network", "post:" + code);
            // Any 2xx code counts as success, e.g. 204 passes and 301 fails; the code is kept as
            // the message either way.
            response.setSuccess(code >= 200 && code < 300);
            response.setMessage(String.valueOf(code));
            if (response.isSuccess()) {
                NetworkReporter.enabled = false;
                URL u = new URL(url);
                InetSocketAddress address =
                        new InetSocketAddress(u.getHost(), 80);
                if (address.getAddress() != null) {
                    LocalStore.putString(context, "LastIP", address.getAddress().getHostAddress());
                }
                checkPending = true;
            } else {
                if (checkPending) {
                    NetworkCheck.reportNetworkStatus(context, url);
                    checkPending = false;
                }
            }
        } catch (AssertionError error) {
            // Only assertion errors with a cause and a message containing "getsockname failed"
            // become IOException; others propagate, and the Throwable catch below sees neither
            // rethrow.
            if (isSockNameFailure(error)) {
                throw new IOException(error.getMessage());
            } else {
                throw error;
            }
        } catch (Throwable t) {
            response.setMessage(t.getMessage());
            Utils.logError("QHStatAgent", "\u4e0a\u4f20\u6570\u636e\u51fa\u9519: " + data, t);
            if (checkPending) {
                NetworkCheck.reportNetworkStatus(context, url);
                checkPending = false;
            }
        } finally {
            if (conn != null) {
                try {
                    // Getting the input stream can throw for error responses, so close failures
                    // are swallowed before disconnect.
                    conn.getInputStream().close();
                } catch (Throwable t) {
                }
                conn.disconnect();
            }
        }
        return response;
    }

    private static boolean isSockNameFailure(AssertionError error) {
        return (error.getCause() != null) &&
                (error.getMessage() != null) &&
                error.getMessage().contains("getsockname failed");
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public static Uploader getInstance(int priority) {
        HttpUploader.priority = priority;
        if (instance == null) {
            instance = new HttpUploader();
        }
        return instance;
    }
}
