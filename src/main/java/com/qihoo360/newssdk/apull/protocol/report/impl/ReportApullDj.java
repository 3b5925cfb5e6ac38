package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Dj pv (form POST) and click (GET query) of app ads: the items' ids with the template's scene.
 */
public class ReportApullDj extends ApullReportBase {
    private final TemplateApullApp mTemplate;
    private final List<ApullAppItem> mItems;

    public ReportApullDj(String net, TemplateApullApp template, List<ApullAppItem> items) {
        super(net);
        mTemplate = template;
        mItems = items;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getAdDjPvReportUrl();
    }

    public List<BasicNameValuePair> getPvParamList() {
        return buildParams(mTemplate, mItems, net);
    }

    public List<NameValuePair> getClickParamList() {
        return new ArrayList<NameValuePair>(buildParams(mTemplate, mItems, net));
    }

    static List<BasicNameValuePair> buildParams(TemplateApullApp template, List<ApullAppItem> items, String net) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("net", net));
        list.add(new BasicNameValuePair("scene", String.valueOf(template.scene)));
        list.add(new BasicNameValuePair("subscene", String.valueOf(template.subscene)));
        for (ApullAppItem item : items) {
            list.add(new BasicNameValuePair("unique_id", item.unique_id));
            list.add(new BasicNameValuePair("app_id", item.app_id));
            list.add(new BasicNameValuePair("pkgname", item.pkgname));
        }
        return list;
    }
}
