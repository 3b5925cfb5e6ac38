package com.qihoo360.newssdk.apull.protocol.request.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.export.support.SceneCommData;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * A request to the SSP: a protobuf RequestMessage whose commercial_promotion_query is the
 * Base64 text of a JSON query naming the scene, action, channel and ad count.
 */
public class RequestApull extends ApullRequestBase {
    private static int sRequestCounter = new Random().nextInt(1000);

    public final JSONObject extra;

    public RequestApull(SceneCommData commData, int action, String channel, int count, int sourceType, JSONObject extra) {
        super(commData, action, channel, count, sourceType);
        this.extra = extra;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getSspUrl();
    }

    @Override
    public String getCookie() {
        return null;
    }

    public RequestMessage getApullRequestMessage(Context context) {
        RequestMessage.Builder builder = RequestMessage.newBuilder();
        builder.setReq_id(++sRequestCounter);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        builder.setMid(StringUtil.MD5Encode(String.valueOf(androidId).getBytes()));
        builder.setProduct(context.getPackageName());
        builder.setCombo("newssdk");
        builder.setUv(1);
        builder.setClient_version(getVersionName(context));
        String query = buildQuery(context).toString();
        builder.setCommercial_promotion_query(ByteString.copyFromUtf8(Base64.encodeToString(query.getBytes(), Base64.NO_WRAP)));
        return builder.build();
    }

    private JSONObject buildQuery(Context context) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("page_id", String.valueOf(sceneCommData.scene));
            jo.put("sub_page_id", String.valueOf(sceneCommData.subscene));
            jo.put("refer_scene", sceneCommData.referScene);
            jo.put("refer_subscene", sceneCommData.referSubscene);
            jo.put("root_scene", sceneCommData.rootScene);
            jo.put("root_subscene", sceneCommData.rootSubscene);
            jo.put("stype", sceneCommData.stype);
            jo.put("action", action);
            jo.put("channel", channel != null ? channel : "");
            jo.put("count", count);
            jo.put("maker", Build.MANUFACTURER);
            jo.put("model", Build.MODEL);
            jo.put("os", "android");
            jo.put("osv", Build.VERSION.RELEASE);
            if (extra != null) {
                jo.put("exts", extra);
            }
        } catch (JSONException e) {
        }
        return jo;
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName != null ? pi.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }
}
