package com.qihoo360.newssdk.video.model;

import org.json.JSONObject;

/** Answer to a like / dislike of a video: {errno, errmsg, data}. */
public class ZanCaiReturn {
    public int errno = -1;
    public String errmsg;
    public int data;

    public static ZanCaiReturn create(JSONObject json) {
        if (json == null) {
            return null;
        }
        ZanCaiReturn ret = new ZanCaiReturn();
        ret.errno = json.optInt("errno", -1);
        ret.errmsg = json.optString("errmsg");
        ret.data = json.optInt("data");
        return ret;
    }
}
