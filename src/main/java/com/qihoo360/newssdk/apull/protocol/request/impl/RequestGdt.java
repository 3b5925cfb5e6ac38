/*
 * Request object for one ad source type that builds no URI or cookie of its own. It reads the
 * Policy's sources for its sourceType and either turns the first usable one into a NativeAD or
 * reports a usable source's template. A source is usable only when it has a non-empty appid and
 * adid and at least one supported template. getNativeAd and getTemplateType apply the same test,
 * so index 0 in getTemplateType refers to the source that getNativeAd picks.
 */
package com.qihoo360.newssdk.apull.protocol.request.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeAD;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广点通广告
 */
public class RequestGdt extends ApullRequestBase {

    public final String net;
    public final Policy policy;
    /**
     * getNativeAd looks up an adid here before building a new NativeAD, so an ad stored under that
     * adid is reused.
     */
    public final Map<String, NativeAD> nativeAds = new HashMap<String, NativeAD>();

    public RequestGdt(String net, SceneCommData commData, int sceneId, String channelId, int count, int sourceType, Policy policy) {
        super(commData, sceneId, channelId, count, sourceType);
        this.net = net;
        this.policy = policy;
    }

    @Override
    public String getURI() {
        return null;
    }

    @Override
    public String getCookie() {
        return null;
    }

    /**
     * 获取支持Gdt广告的个数
     */
    public int getAdCount() {
        return this.count;
    }

    /**
     * Returns null when the policy has no usable source for sourceType. Otherwise only the first
     * usable source is consulted, and the listener goes only to a newly built NativeAD, not to one
     * taken from nativeAds.
     */
    public NativeAD getNativeAd(Context context, NativeAD.NativeAdListener listener) {
        NativeAD gdtAd = null;
        List<Policy.Source> sourceList = policy.getSourceListByType(sourceType);
        if (sourceList != null && sourceList.size() > 0) {
            for (Policy.Source source: sourceList) {
                if (source != null && source.req_info != null && !TextUtils.isEmpty(source.req_info.appid) &&
                        !TextUtils.isEmpty(source.req_info.adid) && source.template_map != null &&
                        source.template_map.supported_templates != null && source.template_map.supported_templates.length > 0) {
                    gdtAd = nativeAds.get(source.req_info.adid);
                    if (NetworkRequestBase.DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "NetworkGdt adid:" + source.req_info.adid + " appid:" + source.req_info.appid);
                    }
                    if (gdtAd == null) {
                        gdtAd = new NativeAD(context, source.req_info.appid, source.req_info.adid, listener);
                    }
                    break;
                }
            }
        }
        return gdtAd;
    }

    /**
     * The index counts usable sources only. For sources [usable A, unusable B, usable C], index 1
     * skips B and returns C's first supported template. The result is -1 when there are fewer than
     * index+1 usable sources.
     */
    public int getTemplateType(int index) {
        int templateType = -1;
        List<Policy.Source> sourceList = policy.getSourceListByType(sourceType);
        if (sourceList != null && sourceList.size() > 0) {
            int i = 0;
            for (Policy.Source source: sourceList) {
                if (source != null && source.req_info != null && !TextUtils.isEmpty(source.req_info.appid) &&
                        !TextUtils.isEmpty(source.req_info.adid) && source.template_map != null &&
                        source.template_map.supported_templates != null && source.template_map.supported_templates.length > 0) {
                    if (i == index) {
                        templateType = source.template_map.supported_templates[0];
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        return templateType;
    }
}
