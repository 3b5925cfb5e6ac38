package com.qihoo360.newssdk.protocol.report.impl;

import com.qihoo360.newssdk.protocol.report.ReportBase;

/**
 * An Inmobi tracking url, reported as it is.
 */
public class Reportinmobi extends ReportBase {
    private final String url;

    public Reportinmobi(String url) {
        this.url = url;
    }

    @Override
    public String getURI() {
        return url;
    }
}
