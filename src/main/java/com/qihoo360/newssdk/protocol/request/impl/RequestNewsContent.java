/*
 * Builds the GET address for a news detail lookup of one article address. It appends the
 * image-detail endpoint, SDK identity, the check and ucheck values as given and the article
 * address URL-encoded as UTF-8, then fixed flags that ask for JSON. No cookie is sent.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestNewsContent extends RequestBase {

    public final String check;
    public final String ucheck;
    public final String rawurl;

    public RequestNewsContent(String rawurl, String check, String ucheck) {
        this.rawurl = rawurl;
        this.check = check;
        this.ucheck = ucheck;
    }

    @Override
    public String getCookie() {
        return null;
    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewsImageDetailUrl());
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=3");
        // check and ucheck are appended without encoding, unlike rawurl below.
        sb.append("&check=" + check);
        sb.append("&ucheck=" + ucheck);

        // If encoding threw, the url parameter would be dropped and the rest still built; Java
        // platforms must support UTF-8, so that branch is not expected to run.
        try {
            sb.append("&url=" + URLEncoder.encode(rawurl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //ignore
        }

        sb.append("&hscmt=1");
        sb.append("&hsitetype=1");
        sb.append("&f=json");

        return sb.toString();
    }

}
