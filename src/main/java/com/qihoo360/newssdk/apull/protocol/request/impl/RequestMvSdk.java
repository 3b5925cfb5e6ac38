/*
 * Request object that derives ad space requests from the Policy's sources for its sourceType
 * instead of from a URI or cookie. A source counts only when it has a non-empty adspaceid and at
 * least one supported template. getAdSpaces folds such sources into one AdSpace per id, sized by
 * its templates and numbered by how many sources share that id. It returns them as an array of the
 * reflected MvSdkProxyManager.classAdSpace type. getAdSpaceIds applies the same filter but keeps
 * every id, duplicates included, in source order.
 */
package com.qihoo360.newssdk.apull.protocol.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase.AdSpace;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MvSdk广告
 */
public class RequestMvSdk extends ApullRequestBase {

    public final String net;
    public final Policy policy;

    public RequestMvSdk(String net, SceneCommData commData, int sceneId, String channelId, int count, int sourceType, Policy policy) {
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
     * 获取支持MvSdk广告的个数
     */
    public int getAdCount() {
        return this.count;
    }

    /**
     * Unlike getAdSpaceIds, the output order follows HashMap iteration, not source order.
     */
    public Object[] getAdSpaces() {
        Map<String, AdSpace> adSpaceMap = new HashMap<String, AdSpace>();
        Map<String, Integer> adSpaceCountMap = new HashMap<String, Integer>();
        List<Policy.Source> sourceList = policy.getSourceListByType(sourceType);
        if (sourceList != null && sourceList.size() > 0) {
            for (Policy.Source source: sourceList) {
                if (source.req_info != null && !TextUtils.isEmpty(source.req_info.adspaceid) &&
                        source.template_map != null && source.template_map.supported_templates != null &&
                        source.template_map.supported_templates.length > 0) {
                    // A later source with the same adspaceid replaces the earlier AdSpace in
                    // adSpaceMap, so sizes come from the last such source while the count below
                    // covers all of them. For example, two sources with id x yield one AdSpace
                    // with adNum 2.
                    AdSpace adSpace = new AdSpace(source.req_info.adspaceid);
                    // 按模板配置图片尺寸
                    for (int template : source.template_map.supported_templates) {
                        if (template == 1701) {
                            adSpace.addAdSize(200, 150);
                        } else if (template == 1702) {
                            adSpace.addAdSize(1200, 627);
                        } else if (template == 1703) {
                            adSpace.addAdSize(200, 150);
                        } else if (template == 1704) {
                            adSpace.addAdSize(1200, 627);
                        }
                    }
                    adSpaceMap.put(source.req_info.adspaceid, adSpace);
                    Integer countInteger = adSpaceCountMap.get(source.req_info.adspaceid);
                    if (countInteger == null) {
                        countInteger = 1;
                    } else {
                        countInteger = countInteger + 1;
                    }
                    adSpaceCountMap.put(source.req_info.adspaceid, countInteger);
                }
            }
        }
        List<AdSpace> adSpaceList = new ArrayList<AdSpace>();
        for (Map.Entry<String, AdSpace> entry : adSpaceMap.entrySet()) {
            String key = entry.getKey();
            AdSpace adSpace = entry.getValue();
            if (!TextUtils.isEmpty(key) && adSpace != null) {
                Integer num = adSpaceCountMap.get(key);
                // Every id put in adSpaceMap also gets a count of at least 1, so this check passes
                // for each entry there.
                if (num !=null && num > 0) {
                    adSpace.setAdNum(num);
                    adSpaceList.add(adSpace);
                }
            }
        }
        // The array's component type is the proxied AdSpace class obtained by reflection, so each
        // slot must hold the real object from getRealObject rather than the AdSpace wrapper. With
        // no usable source the array is empty.
        Object args = Array.newInstance(MvSdkProxyManager.classAdSpace, adSpaceList.size());
        for (int i = 0; i < adSpaceList.size(); i++) {
            Array.set(args, i, adSpaceList.get(i).getRealObject());
        }
        return (Object[]) args;
    }

    /**
     * Returns an empty list, never null, when no source qualifies.
     */
    public List<String> getAdSpaceIds() {
        List<String> adSpaceIds = new ArrayList<String>();
        List<Policy.Source> sourceList = policy.getSourceListByType(sourceType);
        if (sourceList != null && sourceList.size() > 0) {
            for (Policy.Source source : sourceList) {
                if (source.req_info != null && !TextUtils.isEmpty(source.req_info.adspaceid) &&
                        source.template_map != null && source.template_map.supported_templates != null &&
                        source.template_map.supported_templates.length > 0) {
                    adSpaceIds.add(source.req_info.adspaceid);
                }
            }
        }
        return adSpaceIds;
    }
}
