package com.qihoo360.newssdk.tt.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenModel
{
    public String accessToken = "";
    public long expiresIn;
    public long createTime;

    public static TokenModel createToken(String tokenStr)
    {
        TokenModel model = null;
        try
        {
            JSONObject jo = new JSONObject(tokenStr);
            model = new TokenModel();
            model.accessToken = jo.optString("access_token");
            model.expiresIn = jo.optLong("expires_in");
            model.createTime = jo.optLong("createTime");
        }
        catch (Exception ignored)
        {

        }
        return model;
    }

    public String getTokenStr()
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("access_token", accessToken);
            jo.put("expires_in", expiresIn);
            jo.put("createTime", createTime);
        }
        catch (JSONException ignored)
        {
        }
        return jo.toString();
    }
}
