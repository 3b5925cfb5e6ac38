package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.net.URLEncoder;

/**
 * The weather of a city for the local channel's header.
 */
public class RequestWether extends RequestBase {
    public final String city;

    public RequestWether(String city, SceneCommData sceneCommData) {
        this.city = city;
        this.sceneCommData = sceneCommData;
    }

    @Override
    public String getURI() {
        String c = city == null ? "" : city;
        try {
            c = URLEncoder.encode(c, "UTF-8");
        } catch (Exception e) {
        }
        return SdkConst.getNewsWeatherUrl() + "?city=" + c + "&uid=" + NewsSDK.getMid()
                + "&sign=" + NewsSDK.getAppKey() + "&news_sdk_version=" + NewsSDK.getNewsSdkVersion() + "&sdkv=3";
    }

    @Override
    public String getCookie() {
        return null;
    }
}
