/*
 * Parses an authorization RPC response into a token, an open id, user info and a flag. from first
 * fills the base fields through the superclass, then reads access_token and openid from the nested
 * token_info object. It builds a UserJsonInfo with key "user" from the same JSON and attaches the
 * response cookies to it only when its errno is 0. It reads the "must" flag last. The getters
 * return null or false until from has run on non-null JSON.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;

import org.json.JSONObject;

import unnamed.TokenInfo;

public class RpcAuthInfo extends RpcResponseInfo {

    private UserJsonInfo mBaseUseInfo;
    private boolean mMustSetInfo = false;
    private String mAccessToken;
    private String mOpenId;

    @Override
    public void from(JSONObject qJson) {
        super.from(qJson);
        if (qJson != null) {
            // A missing token_info object leaves the token and open id null, while optString turns
            // a missing key inside the object into an empty string.
            JSONObject tokenJson = qJson.optJSONObject("token_info");
            if (tokenJson != null) {
                mAccessToken = tokenJson.optString("access_token");
                mOpenId = tokenJson.optString("openid");
            }
            mBaseUseInfo = new UserJsonInfo("user");
            mBaseUseInfo.from(qJson);
            if (mBaseUseInfo != null && mBaseUseInfo.errno == 0) {
                mBaseUseInfo.updateUserCookie(getCookies());
            }
            mMustSetInfo = qJson.optBoolean("must", false);
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public TokenInfo getUserInfo() {
        // Returns null only while no non-null JSON has been parsed; otherwise it converts the
        // parsed user, passing an empty string as the argument.
        return mBaseUseInfo != null ? mBaseUseInfo.toUserTokenInfo("") : null;
    }

    public boolean isMustSetInfo() {
        return mMustSetInfo;
    }
}
