package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;

/**
 * The related news of an article: its relate_api url, asking for newsCount items.
 */
public class RequestRelateNews extends RequestBase {
    public final String url;
    public final int newsCount;

    public RequestRelateNews(SceneCommData sceneCommData, int action, String channel, String url, int newsCount) {
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.url = url;
        this.newsCount = newsCount;
    }

    @Override
    public String getURI() {
        return url;
    }

    @Override
    public String getCookie() {
        return null;
    }
}
