package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Reply to a request for an SMS code: vt is the ticket the next step sends back with the code.
 */
public class DownSmsResultInfo extends GeneralInfo {

    public String vt;

    @Override
    public void from(JSONObject json) {
        super.from(json);
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            vt = data != null ? data.optString("vt") : json.optString("vt");
        }
    }
}
