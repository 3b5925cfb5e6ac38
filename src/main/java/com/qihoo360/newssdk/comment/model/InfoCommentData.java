/*
 * Models one comment parsed from JSON and keeps the source object alongside the typed fields.
 * create reads scalar fields with the opt getters and parses user_info and reply_to as nested JSON
 * strings through CommentUserInfo.create. It pulls sub_num out of the ext JSON string and recurses
 * into sub_comment to build child comments. Equality between two comments rests on id alone.
 */
package com.qihoo360.newssdk.comment.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCommentData {
    public JSONObject orgObj;
    /**
     * Starts as an empty string and is later set from optString, which gives "" for a missing key,
     * so equals can call id.equals without a null check.
     */
    public String id = "";
    public String pid;
    public String page_id;
    public String uid;
    public String message;
    public int likes;
    public String ip;

    public int status;

    public String pdate;
    public String anonymous;

    // JSON string holding sub_num
    public String ext;
    public int sub_num;
    public int sub_next;

    public List<InfoCommentData> sub_comment;


    public CommentUserInfo userInfo;
    public CommentUserInfo reply_to;

    public static class CommentUserInfo {
        public String user_name;
        public String nick_name;
        public String img_url;

        /**
         * Takes the user data as JSON text, not as an object. Empty input, or text that fails to
         * parse, gives null rather than an empty info.
         */
        public static CommentUserInfo create(String userInfo) {
            if (TextUtils.isEmpty(userInfo)) {
                return null;
            }
            try {
                JSONObject jo = new JSONObject(userInfo);
                CommentUserInfo info = new CommentUserInfo();
                info.user_name = jo.optString("user_name");
                info.nick_name = jo.optString("nick_name");
                info.img_url = jo.optString("img_url");
                return info;
            } catch (JSONException ignored) {
            }
            return null;
        }

        public String getName() {
            // Uses the nickname, and falls back to user_name when the nickname is null or empty.
            return !TextUtils.isEmpty(nick_name) ? nick_name : user_name;
        }

    }

    public static InfoCommentData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        InfoCommentData data = new InfoCommentData();
        // 保存原始的json
        data.orgObj = jsonObject;
        data.id = jsonObject.optString("id");
        data.pid = jsonObject.optString("pid");
        data.page_id = jsonObject.optString("page_id");
        data.uid = jsonObject.optString("uid");
        // optString yields "" when the key is missing, and CommentUserInfo.create turns that into
        // a null userInfo.
        data.userInfo = CommentUserInfo.create(jsonObject.optString("user_info"));
        data.reply_to = CommentUserInfo.create(jsonObject.optString("reply_to"));
        data.message = jsonObject.optString("message");
        data.likes = jsonObject.optInt("likes");
        data.ip = jsonObject.optString("ip");
        data.status = jsonObject.optInt("status");
        data.pdate = jsonObject.optString("pdate");
        data.anonymous = jsonObject.optString("anonymous");

        data.ext = jsonObject.optString("ext");

        // sub_num stays 0 when ext is not valid JSON or lacks the key, because any parse failure
        // is swallowed here.
        if (data.ext != null) {
            try {
                JSONObject jo = new JSONObject(data.ext);
                data.sub_num = jo.optInt("sub_num");
            } catch (Exception e) {
            }
        }

        data.sub_next = jsonObject.optInt("sub_next");

        final JSONArray array = jsonObject.optJSONArray("sub_comment");
        // sub_comment stays null for a missing or empty array. Children that are not objects are
        // skipped, and each child is parsed by this same method, so nesting depth follows the
        // JSON.
        if (array != null && array.length() > 0) {
            data.sub_comment = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                InfoCommentData infoCommentData = InfoCommentData.create(o);
                if (infoCommentData != null) {
                    data.sub_comment.add(infoCommentData);
                }
            }
        }

        return data;
    }


    public JSONObject getOrgJson() {
        return orgObj;
    }

    @Override
    public boolean equals(final Object obj) {
        try {
            if (obj instanceof InfoCommentData) {
                InfoCommentData o = (InfoCommentData) obj;
                // Two comments are equal when their ids match. Any other type falls through to the
                // Object identity check.
                return id.equals(o.id);
            }
        } catch (Exception e) {
        }

        return super.equals(obj);
    }

}
