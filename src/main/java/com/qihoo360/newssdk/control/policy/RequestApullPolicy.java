/*
 * Builds the policy request. getURI picks the test or live endpoint from NewsSDK's test flag.
 * getData assembles a JSON body of product, combo, client version, mid and constant fields, and
 * adds client_strategy_query, which holds the SDK version as Base64-encoded JSON.
 */
package com.qihoo360.newssdk.control.policy;

import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class RequestApullPolicy {
    public String getURI() {
        boolean apolicytest = NewsSDK.getMixAdPolicyTestEnv();
        if (apolicytest) {
            return ApullSdkConst.getAdPolicyTestUrl();
        } else {
            return ApullSdkConst.getAdPolicyUrl();
        }
    }

    /**
     * Every call reads the NewsSDK values again, so the body reflects the current product, version
     * and mid.
     */
    public String getData() {
        JSONObject jsonData = new JSONObject();
        JsonHelper.putStringJo(jsonData, "product", NewsSDK.getHulkProductInterface().getHulkProduct());
        JsonHelper.putStringJo(jsonData, "combo", "cli_stgy");
        JsonHelper.putStringJo(jsonData, "client_version", NewsSDK.getMagicVersion());
        JsonHelper.putStringJo(jsonData, "mid", NewsSDK.getMid());
        JsonHelper.putIntJo(jsonData, "uv", 1);
        JsonHelper.putIntJo(jsonData, "req_id", 1);
        String strategy = buildStrategy();
        JsonHelper.putStringJo(jsonData, "client_strategy_query", strategy);

        return jsonData.toString();
    }

    /**
     * Encodes {"apull_sdk_version": ...} with the platform default charset. NO_WRAP keeps line
     * breaks out of the Base64 text, which is then embedded as a JSON string value.
     */
    private String buildStrategy() {
        JSONObject js1 = new JSONObject();
        JsonHelper.putStringJo(js1, "apull_sdk_version", NewsSDK.getApullSdkVersion());

        return Base64.encodeToString(js1.toString().getBytes(), Base64.NO_WRAP);
    }
}
