package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

/**
 * The related videos of a video: its relate url with the common parameters and the count added,
 * or, raw, the url exactly as given.
 */
public class RequestRelateVideo extends RequestBase {
    public final String url;
    public final int count;
    public final boolean raw;

    public RequestRelateVideo(SceneCommData sceneCommData, int action, String channel, String url, int count, boolean raw) {
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.url = url;
        this.count = count;
        this.raw = raw;
    }

    @Override
    public String getURI() {
        if (raw || url == null) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + RequestFactory.commonParams() + "&n=" + count;
    }

    @Override
    public String getCookie() {
        return null;
    }
}
