/*
 * Builds the GET address that records a like or dislike for one article address, as the class
 * comment says. It sends the address URL-encoded as UTF-8, the token, SDK identity, the type and
 * the do value. All inputs are fixed at construction, and no cookie is sent.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.net.URLEncoder;

/**
 * 添加赞或者踩
 */
public class RequestZanCaiAdd extends RequestBase {

    public final String url;
    public final String token;
    public final String type;
    public final int doType;

    public RequestZanCaiAdd(String url, String token, String type, int doType) {
        this.url = url;
        this.token = token;
        this.type = type;
        this.doType = doType;
    }

    @Override
    public String getCookie() {
        return null;
    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewsZancaiAddUrl());
        sb.append("?url=" + urlEncode(url));
        // Unlike url, token and type are appended without encoding.
        sb.append("&token=" + token);
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=3");
        sb.append("&type=" + type);
        sb.append("&do=" + doType);

        return sb.toString();
    }

    /**
     * Returns null if encoding throws. A null url also ends up here, since URLEncoder.encode
     * throws on it. Either way, the address then carries "url=null".
     */
    private String urlEncode(String url){
        String enc = null;
        try{
            enc = URLEncoder.encode(url, "utf8");
        }catch (Exception e){

        }
        return enc;
    }
}
