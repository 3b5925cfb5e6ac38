package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Reply to an email registration that waits for activation: where the user reads the mail.
 */
public class EmailActiveRegisterInfo extends GeneralInfo {

    public String mailHostUrl;

    @Override
    public void from(JSONObject json) {
        super.from(json);
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            mailHostUrl = data != null ? data.optString("mailHostUrl") : json.optString("mailHostUrl");
        }
    }
}
