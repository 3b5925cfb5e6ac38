package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;

import java.util.List;

/**
 * MV ad events: each item carries its own tracking URLs (NetworkMv sends them).
 */
public class ReportApullMv extends ApullReportBase {
    private final List<ApullMvItem> mItems;

    public ReportApullMv(String net, List<ApullMvItem> items) {
        super(net);
        mItems = items;
    }

    @Override
    public String getURI() {
        return null;
    }

    public List<ApullMvItem> getMvItems() {
        return mItems;
    }
}
