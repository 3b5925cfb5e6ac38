package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;

import java.util.List;

/**
 * News ad events: each item carries its own report URLs (NetworkNews sends them).
 */
public class ReportApullNews extends ApullReportBase {
    private final List<ApullNewsItem> mItems;

    public ReportApullNews(String net, List<ApullNewsItem> items) {
        super(net);
        mItems = items;
    }

    @Override
    public String getURI() {
        return null;
    }

    public List<ApullNewsItem> getNewsItems() {
        return mItems;
    }
}
