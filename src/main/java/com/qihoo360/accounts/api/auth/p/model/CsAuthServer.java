package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app sent to CSAuth: its first signature hash, its id (package name hash), package and
 * version.
 */
public class CsAuthServer {
    public String sig;
    public int id;
    public String pkg;
    public String ver;

    public static String toJson(List<CsAuthServer> servers) {
        JSONArray array = new JSONArray();
        for (CsAuthServer server : servers) {
            try {
                array.put(new JSONObject().put("sig", server.sig).put("id", server.id)
                        .put("pkg", server.pkg).put("ver", server.ver));
            } catch (JSONException e) {
            }
        }
        return array.toString();
    }
}
