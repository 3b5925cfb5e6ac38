package com.qihoo360.accounts.api.auth.p.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CSAuth's answer for one app: its id, the flags (ClientInfo.FLAG_BLOCKED), the granted rights
 * and the server's body.
 */
public class CsAuthResult {
    public int id;
    public int flags;
    public int values;
    public String body;

    public static List<CsAuthResult> fromJson(JSONArray array) {
        List<CsAuthResult> results = new ArrayList<CsAuthResult>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    CsAuthResult result = new CsAuthResult();
                    result.id = item.optInt("id");
                    result.flags = item.optInt("flags");
                    result.values = item.optInt("values");
                    result.body = item.optString("body");
                    results.add(result);
                }
            }
        }
        return results;
    }
}
