package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.support.ApullReportHelper;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import org.json.JSONObject;

/**
 * An SSP ad event (pv, click, download states, ignore...) sent as a protobuf dot message.
 */
public class ReportApull extends ApullReportBase {
    private final TemplateBase mTemplate;
    private final String mDotType;
    private final JSONObject mExtra;

    public ReportApull(String net, TemplateBase template, String dotType, JSONObject extra) {
        super(net);
        mTemplate = template;
        mDotType = dotType;
        mExtra = extra;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getSspUrl();
    }

    public RequestMessage getApullReportMessage() {
        return ApullReportHelper.buildHeader(net, mTemplate, mDotType, mExtra);
    }
}
