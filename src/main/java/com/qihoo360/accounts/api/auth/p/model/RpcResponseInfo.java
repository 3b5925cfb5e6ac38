package com.qihoo360.accounts.api.auth.p.model;

import com.qihoo360.accounts.api.CoreConstant;

import java.util.Map;

import org.json.JSONObject;

import unnamed.JsonModel;

/**
 * The reply to a QucRpc call: errno / errmsg, the whole JSON, the part the call asked for as text,
 * and the cookies the reply set (known before parsing, so subclasses can use them in from()).
 */
public class RpcResponseInfo extends JsonModel {

    public int errno;
    public String errmsg;
    private JSONObject mJson;
    private String mString;
    private Map<String, String> mCookies;
    private String mKeyName;

    public RpcResponseInfo() {
    }

    /** The part under the key set by setReponseInfoKeyName is kept as text, whatever the type. */
    public RpcResponseInfo(CoreConstant.ResponseDataType type) {
    }

    public void setReponseInfoKeyName(String keyName) {
        mKeyName = keyName;
    }

    @Override
    public void from(JSONObject json) {
        mJson = json;
        if (json != null) {
            errno = json.optInt("errno");
            errmsg = json.optString("errmsg");
            if (mKeyName != null && json.opt(mKeyName) != null) {
                mString = json.opt(mKeyName).toString();
            }
        }
    }

    public JSONObject getJsonObject() {
        return mJson;
    }

    /** The value under the call's data key, or the whole reply text when it named none. */
    public String getString() {
        return mString != null ? mString : getOriginalData();
    }

    public void setString(String value) {
        mString = value;
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }

    public void setCookies(Map<String, String> cookies) {
        mCookies = cookies;
    }
}
