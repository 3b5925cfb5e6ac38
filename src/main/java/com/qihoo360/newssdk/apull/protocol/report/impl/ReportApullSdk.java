package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.support.ApullSdkReportHelper;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import org.json.JSONObject;

/**
 * An event of an ad from an ad SDK (GDT, MV, ADX) sent as a protobuf dot message.
 */
public class ReportApullSdk extends ApullReportBase {
    private final TemplateBase mTemplate;
    private final String mDotType;
    private final JSONObject mExtra;

    public ReportApullSdk(String net, TemplateBase template, String dotType, JSONObject extra) {
        super(net);
        mTemplate = template;
        mDotType = dotType;
        mExtra = extra;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getSspUrl();
    }

    public RequestMessage getApullSdkReportMessage() {
        return ApullSdkReportHelper.buildHeader(net, mTemplate, mDotType, mExtra);
    }
}
