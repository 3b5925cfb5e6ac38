package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.protocol.request.RequestBase;

/**
 * A GET of a ready URI (related images, channels, location, cities, we-media calls), with an
 * optional cookie.
 */
public class RequestSimple extends RequestBase {
    public final String uri;
    public final String cookie;

    public RequestSimple(String uri) {
        this(uri, null);
    }

    public RequestSimple(String uri, String cookie) {
        this.uri = uri;
        this.cookie = cookie;
    }

    @Override
    public String getURI() {
        return uri;
    }

    @Override
    public String getCookie() {
        return cookie;
    }
}
