package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.qihoo.sdk.report.QHStatAgent;

import org.json.JSONObject;

/** The header of a report package: app key, app and device. */
public class HeaderBuilder {
    public static JSONObject build(Context context, String appKey, boolean exception) throws Exception {
        JSONObject header = new JSONObject();
        header.put("k", appKey == null ? "" : appKey);
        header.put("pkg", context.getPackageName());
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JsonUtils.put(header, "vn", pi.versionName);
            header.put("vc", pi.versionCode);
        } catch (Exception e) {
        }
        JsonUtils.put(header, "ch", QHStatAgent.getChannel());
        header.put("m", Build.MODEL);
        header.put("os", Build.VERSION.SDK_INT);
        header.put("sv", ConfigStore.getSdkVersion());
        if (exception) {
            fillExceptionFields(context, appKey, header);
        }
        return header;
    }

    public static void fillExceptionFields(Context context, String appKey, JSONObject header) throws Exception {
        header.put("br", Build.BRAND);
        header.put("fp", Build.FINGERPRINT);
    }
}
