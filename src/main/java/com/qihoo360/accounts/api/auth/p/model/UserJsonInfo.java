/*
 * Parses a user-profile JSON response into public fields and converts them into a TokenInfo. from
 * lets GeneralInfo read the common fields first, then reads "consume" and the nested user object
 * stored under the key chosen at construction ("data" by default). toUserTokenInfo copies the
 * parsed fields across. updateUserCookie fills in missing Q and T tokens from a cookie map.
 */
package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import unnamed.TokenInfo;

public class UserJsonInfo extends GeneralInfo {

    public String qid;
    public String username;
    public String loginemail;
    public String nickname;

    public String qCookie;
    public String tCookie;

    public String headPic;
    public int headFlag;

    public SecMobile secmobile;
    public String mobile;
    public String secemail;
    int consume;
    public JSONObject orgInfo;
    /**
     * Key of the nested user object. The String constructor lets the same parser read responses
     * that wrap the user under another key.
     */
    private String mUserInfoKey = "data";

    public UserJsonInfo() {;}
    public UserJsonInfo(String key) {
        mUserInfoKey = key;
    }

    /**
     * These flags stay false unless a "weak_info" object is present.
     */
    public boolean isWeakPwd = false;
    public boolean isLeakPwd = false;
    public boolean isLimitWhenLeak = false;
    public boolean noticeWhenLeak = false;
    public boolean noticeWhenWeak = false;

    @Override
    public void from(JSONObject json) {
        super.from(json);

        if (json != null) {
            // optInt yields 0 when "consume" is missing.
            consume = json.optInt("consume");
            parserUserInfo(json.optJSONObject(mUserInfoKey));
        }
    }

    private void parserUserInfo(JSONObject infoObj) {

        if (infoObj != null) {
            JSONObject info = infoObj;
            // optString yields "" for a missing key, so after parsing these fields are empty
            // rather than null.
            qid = info.optString("qid");
            username = info.optString("username");
            loginemail = info.optString("loginemail");
            nickname = info.optString("nickname");
            qCookie = info.optString("q");
            tCookie = info.optString("t");

            headPic = info.optString("head_pic");
            headFlag = info.optInt("head_flag");

            // secmobile is created whenever the user object exists, even without a "secmobile"
            // key; in that case zone and number stay null.
            secmobile = new SecMobile();
            secmobile.from(info.optJSONObject("secmobile"));

            mobile = info.optString("mobile");
            secemail = info.optString("secemail");

            JSONObject weakPwdObj = info.optJSONObject("weak_info");
            if (weakPwdObj != null) {
                isWeakPwd = weakPwdObj.optBoolean("is_weak");
                isLeakPwd = weakPwdObj.optBoolean("is_leak");
                isLimitWhenLeak = weakPwdObj.optBoolean("limitWhenLeak");
                noticeWhenLeak = weakPwdObj.optBoolean("noticeWhenLeak", false);
                noticeWhenWeak = weakPwdObj.optBoolean("noticeWhenWeak", false);
            }

            // Keeps the whole nested object so toUserTokenInfo can pass it on unchanged.
            orgInfo = infoObj;
        }
    }

    /**
     * secmobile is only set by parserUserInfo, so this needs a prior from() that found the user
     * object; otherwise the secmobile reads throw.
     */
    public TokenInfo toUserTokenInfo(String pappid) {

        TokenInfo token = new TokenInfo();
        token.qid = qid;
        token.username = username;
        token.loginEmail = loginemail;
        token.qToken = qCookie;
        token.tToken = tCookie;
        token.userId = pappid;
        token.nickname = nickname;
        // Any nonzero head_flag counts as true, e.g. 2 gives avatarFlag true.
        token.avatarFlag = headFlag == 0 ? false : true;
        token.avatarUrl = headPic;
        // Source and target names differ in these pairs: zone goes into secureEmail and isLeakPwd
        // into mobileBound. Changing any pair changes what readers of those TokenInfo fields
        // receive.
        token.secureEmail = secmobile.zone;
        token.secureMobile = secmobile.number;
        token.extraInfo = secemail;
        token.originalInfo = orgInfo;

        token.secureKey = mobile;
        token.mobileBound = isLeakPwd;
        token.bindFlag = isWeakPwd;
        token.emailBound = isLimitWhenLeak;
        token.isNew = noticeWhenLeak;
        token.isFirst = noticeWhenWeak;

        return token;
    }

    /**
     * 由用户完整信息中补全token信息
     */
    public boolean updateUserCookie(Map<String, String> cookies) {

        // Only runs when qCookie or tCookie is empty. Both Q and T cookies must be present and
        // non-empty, otherwise it returns false and leaves qCookie and tCookie unchanged. Returns
        // true when both were already set.
        if (TextUtils.isEmpty(this.qCookie) || TextUtils.isEmpty(this.tCookie)) {
            // A null map, or one missing either key, is treated as having no cookies.
            boolean found = cookies != null && cookies.containsKey("Q")
                    && cookies.containsKey("T");
            String Q = found ? cookies.get("Q") : "";
            String T = found ? cookies.get("T") : "";

            if (TextUtils.isEmpty(Q) || TextUtils.isEmpty(T)) {
                return false;
            } else {
                this.qCookie = Q;
                this.tCookie = T;
            }
        }

        return true;
    }

    /** The bound phone: country zone and number. */
    public static class SecMobile {
        public String zone;
        public String number;

        /**
         * A null json leaves zone and number null.
         */
        public void from(JSONObject json) {
            if (json != null) {
                zone = json.optString("zone");
                number = json.optString("number");
            }
        }
    }
}
