package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * WifiDj pv (form POST) and click (GET query) of app ads, with the same parameters as Dj.
 */
public class ReportApullWifiDj extends ApullReportBase {
    private final TemplateApullApp mTemplate;
    private final List<ApullAppItem> mItems;

    public ReportApullWifiDj(String net, TemplateApullApp template, List<ApullAppItem> items) {
        super(net);
        mTemplate = template;
        mItems = items;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getAdWifidjPvReportUrl();
    }

    public List<BasicNameValuePair> getPvParamList() {
        return ReportApullDj.buildParams(mTemplate, mItems, net);
    }

    public List<BasicNameValuePair> getClickParamList() {
        return ReportApullDj.buildParams(mTemplate, mItems, net);
    }
}
