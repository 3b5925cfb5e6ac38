/*
 * Builds the GET address that asks, as the class comment says, which articles have been liked or
 * disliked, taking a list of article addresses. No SDK identity parameters and no cookie are
 * added.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.net.URLEncoder;
import java.util.List;

/**
 * 点赞、踩过的情况查询
 */
public class RequestZanCaiQuery extends RequestBase {

    public final List<String> urls;

    public RequestZanCaiQuery(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public String getCookie() {
        return null;
    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewsZancaiQueryUrl());
        // One address uses the plain url key; two or more use repeated url[] keys, so [a, b] gives
        // "?url[]=a&url[]=b". An empty list reaches the else branch, where get(0) throws
        // IndexOutOfBoundsException, so callers need at least one entry.
        if(urls.size() == 1){
            sb.append("?url=" + urlEncode(urls.get(0)));
        }else{
            sb.append("?url[]="+urlEncode(urls.get(0)));
            for(int i=1; i<urls.size(); i++){
                sb.append("&url[]="+urlEncode(urls.get(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Works as in the add request: it gives null on encoding failure or null input, which then
     * shows in the address as "null".
     */
    private String urlEncode(String url){
        String enc = null;
        try{
            enc = URLEncoder.encode(url, "utf8");
        }catch (Exception e){

        }
        return enc;
    }
}
