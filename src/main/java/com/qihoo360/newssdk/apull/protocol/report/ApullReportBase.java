package com.qihoo360.newssdk.apull.protocol.report;

/**
 * One ad report: what to send (the subclass) and where to (getURI).
 */
public abstract class ApullReportBase {

    public final String net;

    protected ApullReportBase(String net) {
        this.net = net;
    }

    public abstract String getURI();
}
