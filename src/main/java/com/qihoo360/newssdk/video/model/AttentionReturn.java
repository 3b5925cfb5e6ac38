package com.qihoo360.newssdk.video.model;

import org.json.JSONObject;

/** Answer to a follow request: {errno, errmsg, data}; data 1 means followed, 2 not followed. */
public class AttentionReturn {
    public int errno = -1;
    public String errmsg;
    public int data;

    public static AttentionReturn create(JSONObject json) {
        if (json == null) {
            return null;
        }
        AttentionReturn ret = new AttentionReturn();
        ret.errno = json.optInt("errno", -1);
        ret.errmsg = json.optString("errmsg");
        ret.data = json.optInt("data");
        return ret;
    }
}
