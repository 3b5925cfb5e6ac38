/*
 * Builds the GET address for the list query named in the class comment: the media query-all
 * endpoint, fixed SDK identity parameters, an optional URL-encoded token and the htm value.
 * getCookie hands back the cookie given at construction. All fields are set once in the
 * constructor, so only the NewsSDK values can change the address between calls.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.net.URLEncoder;

/**
 * 优选来源查询,列表接口
 */
public class RequestMediaAll extends RequestBase {

    /**
     * net is stored, and the constructor also sets sceneCommData, action and channel, but getURI
     * does not put any of them in the address.
     */
    public final String  net;
    public final String  token;
    public final String cookie;
    public final String htm;

    public RequestMediaAll(String net, SceneCommData sceneCommData, int action, String channel, String token, String cookie, String htm) {
        this.net = net;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.token = token;
        this.cookie = cookie;
        this.htm = htm;
    }

    @Override
    public String getCookie() {
        return cookie;
    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewsMediaQueryAllUrl());
        sb.append("?sign=" + NewsSDK.getAppKey());
        sb.append("&wid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=3");
        // A null token leaves the token parameter out entirely. htm, by contrast, is appended as
        // is, without encoding, and string concatenation turns a null htm into the text
        // "htm=null".
        if (token != null) {
            sb.append("&token=" + URLEncoder.encode(token));
        }
        sb.append("&htm=" + htm);

        return sb.toString();
    }

}
