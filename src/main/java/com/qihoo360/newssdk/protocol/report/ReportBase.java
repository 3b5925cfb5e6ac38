package com.qihoo360.newssdk.protocol.report;

import org.apache.http.client.methods.HttpGet;

/**
 * A report sent as a GET (NetworkSimpleHttpGet): its URI, and a chance to adjust the request
 * (headers) before it goes out.
 */
public abstract class ReportBase {

    public abstract String getURI();

    public void onHandleRequest(HttpGet get) {
    }
}
