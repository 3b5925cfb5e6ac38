package com.qihoo.sdk.report.common;

import android.content.Context;

import java.net.URLEncoder;

/**
 * The helpers NetworkReporter uses: Utils under NetworkReporter's names, plus the payload
 * encoding.
 */
public class ReportUtils {

    public static void log(String tag, String msg) {
        Utils.log(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Utils.log(tag, msg);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Utils.logError(tag, msg, t);
    }

    public static String getAppKey(Context context) {
        return Utils.getAppKey(context);
    }

    public static String getStackTraceString(Throwable t) {
        return Utils.getStackTrace(t);
    }

    public static boolean isBitSet(int flags, int bit) {
        return Utils.isSwitchOn(flags, bit);
    }

    /** The content parameter of the post body: the JSON, URL-encoded as UTF-8. */
    public static String encodeContent(String content) throws Exception {
        return URLEncoder.encode(content, "UTF-8");
    }

    public static String bytesToString(byte[] bytes) throws Exception {
        return new String(bytes, "UTF-8");
    }

    public static String dumpBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length && i < 256; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public static String formatPid(int pid) {
        return String.valueOf(pid);
    }
}
