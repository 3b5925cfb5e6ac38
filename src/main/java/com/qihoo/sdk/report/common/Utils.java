package com.qihoo.sdk.report.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers of the stats SDK: logging, network state, the upload connection.
 */
public class Utils {
    public static volatile boolean loggingEnabled = false;

    public static void log(String tag, String msg) {
        if (loggingEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable t) {
        if (loggingEnabled) {
            Log.e(tag, msg, t);
        }
    }

    public static String getAppKey(Context context) {
        return LocalStore.getString(context, "AppKey", "");
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static boolean isSwitchOn(int switches, int bit) {
        return (switches & (1 << bit)) != 0;
    }

    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Seconds between uploads of the given level: the configured interval on Wi-Fi, four times it
     * otherwise; less urgent levels wait longer.
     */
    public static long getUploadInterval(Context context, QHStatAgent.DataUploadLevel level) {
        long interval = SdkConfig.getInterval(context) * (level.ordinal() + 1) / (QHStatAgent.DataUploadLevel.L5.ordinal() + 1);
        return isWifi(context) ? interval : interval * 4;
    }

    /** Opens the connection and writes the body; the caller reads the response. */
    public static HttpURLConnection openConnection(String url, String method, String data, String encoding) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
        if (data != null) {
            byte[] body = data.getBytes(encoding);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
        }
        return conn;
    }
}
