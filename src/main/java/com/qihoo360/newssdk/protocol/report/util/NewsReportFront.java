/*
 * Chooses the base of a news report URL by action and template type. makeUrlFront sends show to
 * the PV builder and every other action to the click builder. Each builder picks an endpoint and
 * fixed where/func parameters for types 1210 to 1213, and falls back to a bare endpoint for any
 * other type. The returned builder always ends in ? or &, so the caller can append the next
 * key=value pair directly.
 */
package com.qihoo360.newssdk.protocol.report.util;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

public class NewsReportFront {

    /**
     * 制造uri
     */
    public static StringBuilder makeUrlFront(TemplateNews template, String act) {
        // Any act other than exactly show, including a different letter case, is treated as a
        // click; a null act throws NullPointerException.
        return act.equals("show") ? showFront(template) : clickFront(template);
    }

    private static StringBuilder showFront(TemplateNews template) {
        StringBuilder sb = new StringBuilder();
        // For example, type 1211 yields the news PV URL followed by ?where=list&func=kuaibao&.
        if (template.type == 1210) {
            sb.append(SdkConst.getNewsPvReportUrl());
            sb.append("?where=" + "list");
            sb.append("&func=" + "zhuanti");
            sb.append("&");
        } else if (template.type == 1211) {
            sb.append(SdkConst.getNewsPvReportUrl());
            sb.append("?where=" + "list");
            sb.append("&func=" + "kuaibao");
            sb.append("&");
        } else if (template.type == 1212) {
            sb.append(SdkConst.getNewsCommonPvReportUrl());
            sb.append("?func=" + "intexplore_card");
            sb.append("&");
        } else if (template.type == 1213) {
            sb.append(SdkConst.getNewsCommonPvReportUrl());
            sb.append("?func=" + "intexplore_news");
            sb.append("&");
        } else {
            sb.append(SdkConst.getNewsPvReportUrl() + "?");
        }
        return sb;
    }

    private static StringBuilder clickFront(TemplateNews template) {
        StringBuilder sb = new StringBuilder();
        if (template.type == 1210) {
            sb.append(SdkConst.getNewsClickReportUrl());
            sb.append("?where=" + "list");
            sb.append("&func=" + "zhuanti");
            sb.append("&");
        } else if (template.type == 1211) {
            sb.append(SdkConst.getNewsClickReportUrl());
            sb.append("?where=" + "list");
            sb.append("&func=" + "kuaibao");
            sb.append("&");
        } else if (template.type == 1212) {
            // Types 1212 and 1213 use the common runtime endpoint for clicks but the common PV
            // endpoint for shows, and they set only func, without where.
            sb.append(SdkConst.getNewsCommonRuntimeReportUrl());
            sb.append("?func=" + "intexplore_card");
            sb.append("&");
        } else if (template.type == 1213) {
            sb.append(SdkConst.getNewsCommonRuntimeReportUrl());
            sb.append("?func=" + "intexplore_news");
            sb.append("&");
        } else {
            sb.append(SdkConst.getNewsClickReportUrl() + "?");
        }
        return sb;
    }
}
