/*
 * Builds the GET address that asks the short-link service to shorten one address. It adds SDK
 * identity, the address URL-encoded, and a token made from the current Unix seconds and an MD5
 * over a fixed key, those seconds and the address. The token is remade on each getURI call, so it
 * is tied to the moment the address is built. No cookie is sent.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.utils.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestShortUrl extends RequestBase {

    private final static String KEY = "<SHORT_URL_SIGNING_KEY>";

    public final String url;

    public RequestShortUrl(String url) {
        this.url = url;
    }

    @Override
    public String getCookie() {
        return null;
    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewssdkShortUrl());
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=3");

        try {
            sb.append("&url=" + URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        // This separate try keeps a failed url encoding above from also dropping the token.
        try {
            String ts = System.currentTimeMillis() / 1000 + "";
            // The MD5 input is KEY, then ts, then the raw unencoded url. The token sent is
            // "ts|digest", for example "12345|" followed by the digest, and encoding turns the bar
            // into %7C.
            String tok = Md5Util.md5(KEY + ts + url);
            String token = ts + "|" + tok;
            sb.append("&token=" + URLEncoder.encode(token, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        sb.append("&f=json");

        return sb.toString();
    }

}
