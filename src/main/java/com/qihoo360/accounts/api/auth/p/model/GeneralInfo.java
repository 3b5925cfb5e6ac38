package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

import unnamed.JsonModel;

/**
 * The fields every reply carries: errno, errmsg and errdetail.
 */
public class GeneralInfo extends JsonModel {

    public int errno;
    public String errmsg;
    public JSONObject errDetail = new JSONObject();

    @Override
    public void from(JSONObject json) {
        if (json != null) {
            errno = json.optInt("errno");
            errmsg = json.optString("errmsg");
            JSONObject detail = json.optJSONObject("errdetail");
            if (detail != null) {
                errDetail = detail;
            }
        }
    }
}
