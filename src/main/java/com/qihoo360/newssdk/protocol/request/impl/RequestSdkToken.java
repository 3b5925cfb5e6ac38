/*
 * Builds the GET address that asks the token endpoint for an access token. It takes a Unix time in
 * seconds and a 16-character random string and joins them with the app id, app key, package name
 * and app secret. It sends the SHA-1 of that joined text as chc, alongside the plain values and a
 * list of device and SDK details. Each getURI call makes a new time and random string, so two
 * calls give different addresses and checksums. No cookie is sent.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import android.os.Build;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.ShaUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.net.URLEncoder;
import java.util.Random;

public class RequestSdkToken extends RequestBase {

    @Override
    public String getCookie() {
        return null;
    }


    @Override
    public String getURI() {


        // The value is in seconds, not milliseconds: for example, 12345678 ms becomes 12345.
        long ts = System.currentTimeMillis() / 1000;
        String rn = getRandomString(16);
        String ap = NewsSDK.getAppId();
        String sign = NewsSDK.getAppKey();
        String pn = NewsSDK.getPkgName();
        String secret = NewsSDK.getAppSecret();

        // The join order is ts, rn, ap, sign, pn, secret, with no separators, so reordering these
        // appends changes the SHA-1 sent as chc.
        StringBuilder chad = new StringBuilder();
        chad.append(ts).append(rn);
        chad.append(ap).append(sign).append(pn).append(secret);

        String chs = ShaUtil.SHA1(chad.toString());

        StringBuilder sb = new StringBuilder();
        // The app secret goes only into the hash and is never sent as a parameter of its own.
        // Build.MODEL is URL-encoded; the other device values are appended as returned.
        sb.append(SdkConst.getTokenUrl())
                .append("?ts=" + ts)
                .append("&rn=" + rn)
                .append("&ap=" + ap)
                .append("&sign=" + sign)
                .append("&pn=" + pn)
                .append("&chc=" + chs)
                .append("&dd=" + NewsSDK.getImei())
                .append("&ud=" + NewsSDK.getAndroidId())
                .append("&os=android")
                .append("&ov=" + Build.VERSION.RELEASE)
                .append("&dm=" + URLEncoder.encode(Build.MODEL))
                .append("&u=" + NewsSDK.getMid())
                .append("&uid2=" + NewsSDK.getMid2())
                .append("&version=" + NewsSDK.getVersion())
                .append("&market=" + NewsSDK.getMarket())
                .append("&sdkv=3")
                .append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion())
                .append("&oa=" + Build.VERSION.SDK_INT)
                .append("&sr=" + DensityUtil.getScreenWidth(NewsSDK.getContext()) + "x" + DensityUtil.getScreenHeight(NewsSDK.getContext()))
                .append("&ma=" + NewsSDK.getMacAddress())
                .append("&ln=" + NewsSDK.getLanguage())
                .append("&cn=" + NewsSDK.getCarrier());

        return sb.toString();
    }

    /**
     * Draws each character uniformly from the 62 letters and digits with java.util.Random. A
     * length of zero or below gives an empty string, because the loop never runs.
     */
    public static String getRandomString(int length){
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i<length ; i++){
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }
        return sb.toString();
    }


}
