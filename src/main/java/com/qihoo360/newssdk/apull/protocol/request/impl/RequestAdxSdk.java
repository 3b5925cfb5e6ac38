package com.qihoo360.newssdk.apull.protocol.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.util.ArrayList;
import java.util.List;

/**
 * Torch (ADX) ads: the ad spaces, templates, app keys and channels come from the policy's ADX
 * sources; only sources with an ad space id and at least one template count, in policy order.
 */
public class RequestAdxSdk extends ApullRequestBase {
    public final Policy policy;

    public RequestAdxSdk(SceneCommData commData, int action, String channel, int count, int sourceType, Policy policy) {
        super(commData, action, channel, count, sourceType);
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

    public int getAdCount() {
        return this.count;
    }

    private List<Policy.Source> usableSources() {
        List<Policy.Source> list = new ArrayList<Policy.Source>();
        List<Policy.Source> sourceList = policy != null ? policy.getSourceListByType(sourceType) : null;
        if (sourceList != null) {
            for (Policy.Source source : sourceList) {
                if (source != null && source.req_info != null && !TextUtils.isEmpty(source.req_info.adspaceid)
                        && source.template_map != null && source.template_map.supported_templates != null
                        && source.template_map.supported_templates.length > 0) {
                    list.add(source);
                }
            }
        }
        return list;
    }

    public List<String> getAdSpaceIds() {
        List<String> ids = new ArrayList<String>();
        for (Policy.Source source : usableSources()) {
            ids.add(source.req_info.adspaceid);
        }
        return ids;
    }

    /** The first supported template of each usable source. */
    public int[] getTemplateTypes() {
        List<Policy.Source> sources = usableSources();
        int[] types = new int[sources.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = sources.get(i).template_map.supported_templates[0];
        }
        return types;
    }

    public int getTemplateType(int index) {
        List<Policy.Source> sources = usableSources();
        return index >= 0 && index < sources.size() ? sources.get(index).template_map.supported_templates[0] : -1;
    }

    public String getTemplateAppkey(int index) {
        List<Policy.Source> sources = usableSources();
        return index >= 0 && index < sources.size() ? sources.get(index).req_info.app_key : null;
    }

    public int getTemplateChannel(int index) {
        List<Policy.Source> sources = usableSources();
        return index >= 0 && index < sources.size() ? sources.get(index).req_info.channel : 0;
    }
}
