/*
 * Builds the GET address for fetching a page of news items for one channel. It picks the video or
 * the general news endpoint, then appends SDK identity, the scene fields from sceneCommData, the
 * paging values and device details read from NewsSDK at call time. getCookie gives null, so this
 * request sends no cookie of its own. In open SDK mode getURI also calls
 * RequestManager.requestToken, so building the address then depends on that token lookup.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.local.Location;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.request.RequestBase;

public class RequestNews extends RequestBase {

    /**
     * The count and the two show-time bounds go straight into n, newest_showtime and
     * oldest_showtime; none of them is checked here.
     */
    public final String net;
    public final int num;
    public final long oldestShowtime;
    public final long newestShowtime;


    /**
     * newestShowtime comes before oldestShowtime here, the reverse of the field order, so swapping
     * the arguments at a call site silently swaps the paging window.
     */
    public RequestNews(String net, SceneCommData sceneCommData, int action, String channel, int num,
                       long newestShowtime, long oldestShowtime) {
        this.net = net;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.num = num;
        this.newestShowtime = newestShowtime;
        this.oldestShowtime = oldestShowtime;
    }

    @Override
    public String getCookie() {
        return null;
    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        // Only the "video" channel outside open SDK mode uses the video endpoint; channel "video"
        // in open SDK mode still goes to the general news URL. The constant is on the left of
        // equals, so a null channel goes to the general URL instead of throwing.
        if ("video".equals(channel) && !NewsSDK.isOpenSdkMode()) {
            sb.append(SdkConst.getNewsVideoRequestUrl());
        } else {
            sb.append(SdkConst.getNewsRequestUrl());
        }
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        // sceneCommData is read here and below without a null check, so the constructor must be
        // given a non-null one.
        sb.append("&stype=" + sceneCommData.stype);
        sb.append("&net=" + net);
        sb.append("&sdkv=3");
        sb.append("&device=0");
        sb.append("&v=1");

        sb.append("&sv=11");
        sb.append("&n=" + num);
        sb.append("&newest_showtime=" + newestShowtime);
        sb.append("&oldest_showtime=" + oldestShowtime);
        sb.append("&c=" + channel);
        sb.append("&scene=" + sceneCommData.scene);//调用方指定的场景id
        sb.append("&sub_scene=" + sceneCommData.subscene);//调用方指定的子场景id
        sb.append("&refer_scene=" + sceneCommData.referScene);
        sb.append("&refer_subscene=" + sceneCommData.referSubscene);
        sb.append("&action=" + action);
        sb.append("&user_mode=" + NewsSDK.getNetworkTraffic());//省流量模式
        // Location is optional; when there is none, s_enid is left out.
        Location loc = NewsSDK.getLocation();
        if (loc != null) {
            sb.append("&s_enid=" + loc.enid);//调用方提供定位参数
        }
        sb.append("&s_dn=" + NewsSDK.getModel());
        sb.append("&s_av=" + NewsSDK.getOsv());

        // The performance value is appended as returned, without URL encoding.
        String perf = NetworkPerformance.getBase64NetworkPerf();
        sb.append("&performance=" + perf);


        String brand = NewsSDK.getBrand();
        sb.append("&brand=" + brand);

        // The access token is sent only in open SDK mode, the same flag that kept the video
        // channel on the general endpoint above.
        if (NewsSDK.isOpenSdkMode()) {
            String token = RequestManager.requestToken();
            sb.append("&access_token=" + token);
        }

        if (NewsSDK.isTestEnv()) {
            sb.append("&engaddr=test");
        }

        if (NewsSDK.isDemoMode()) {
            sb.append("&demo=1");
        }

        // A null or empty sqid is skipped, so the parameter appears only once a value exists.
        String sqid = NewsSDK.getSqid();
        if (!TextUtils.isEmpty(sqid)) {
            sb.append("&sqid=" + sqid);
        }
        sb.append("&ufrom=1");

        return sb.toString();
    }

}
