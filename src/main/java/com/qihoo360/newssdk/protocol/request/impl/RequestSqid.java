/*
 * Builds the request for a sqid: a GET address with SDK identity only, plus a cookie built from
 * the host app's login information. getCookie asks the LoginInterface registered in NewsSDK for a
 * Bundle and turns its Q and T entries into "Q=...;T=...;". Without a login interface or either
 * key it gives null, so the request goes out without a cookie.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.protocol.request.RequestBase;

public class RequestSqid extends RequestBase {


    @Override
    public String getCookie() {


        LoginInterface sdk = NewsSDK.getLoginInterface();
        if (sdk == null) return null;

        // Both keys must be present; a Bundle with only Q gives no cookie at all rather than half
        // of one. Values are joined as stored, so a key that is present but holds null becomes the
        // text "null".
        Bundle b = sdk.getLoginInfo(NewsSDK.getContext(), null);
        if (b==null || !b.containsKey("KEY_LOGININFO_Q") || !b.containsKey("KEY_LOGININFO_T")){
            return null;
        }
        String cookie = "Q=" + b.getString("KEY_LOGININFO_Q") + ";T=" + b.getString("KEY_LOGININFO_T") + ";";
        return cookie;

    }


    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewssdkSqid());
        sb.append("?u=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&device=0");
        // Here sdkv carries the news SDK version, while the other requests in this package send
        // sdkv=3 and put the version under news_sdk_version.
        sb.append("&sdkv=" + NewsSDK.getNewsSdkVersion());
        return sb.toString();
    }

}
