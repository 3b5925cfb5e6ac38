package com.qihoo360.newssdk.comment.model;

import org.json.JSONObject;

/** Answer to a sent comment: {errno, message, data:{the comment as stored}}. */
public class CommentSendReturn {
    public int errno = -1;
    public String message;
    public InfoCommentData commentData;

    public static CommentSendReturn create(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommentSendReturn ret = new CommentSendReturn();
        ret.errno = json.optInt("errno", -1);
        ret.message = json.optString("message");
        ret.commentData = InfoCommentData.create(json.optJSONObject("data"));
        return ret;
    }
}
