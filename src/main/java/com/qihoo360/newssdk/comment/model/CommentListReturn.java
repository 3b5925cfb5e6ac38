/*
 * Turns a comment-list server response into an error code, a message, paging counters and a list
 * of InfoCommentData, building each element with InfoCommentData.create. create reads a paged
 * reply whose comments and counters sit under a data object. createHot reads a reply whose data is
 * the array itself, and it fills the counters as a single page.
 */
package com.qihoo360.newssdk.comment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListReturn {
    /**
     * Keeps -1 when the response has no errno, so a missing code stays distinct from a returned 0.
     */
    public int errno = -1;
    public String message;

    public int next;
    public int pages;
    public int total;

    public List<InfoCommentData> commentListData;

    public static CommentListReturn create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CommentListReturn ret = new CommentListReturn();
        ret.errno = jsonObject.optInt("errno", -1);
        ret.message = jsonObject.optString("message");
        final JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {

            JSONArray array = dataObj.optJSONArray("comments");
            if (array != null) {
                ret.commentListData = new ArrayList<>();
                // Each element goes through InfoCommentData.create. An element that is not a JSON
                // object yields null, which is still added, so the list size equals the array
                // length.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    InfoCommentData infoCommentData = InfoCommentData.create(o);
                    ret.commentListData.add(infoCommentData);
                }
            }

            // When the data object is missing, these counters keep their default 0 while errno and
            // message are still filled.
            ret.next = dataObj.optInt("next");
            ret.pages = dataObj.optInt("pages");
            ret.total = dataObj.optInt("total");
        }

        return ret;
    }


    public static CommentListReturn createHot(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CommentListReturn ret = new CommentListReturn();
        ret.errno = jsonObject.optInt("errno", -1);
        ret.message = jsonObject.optString("message");

        final JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            ret.commentListData = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                InfoCommentData infoCommentData = InfoCommentData.create(o);
                ret.commentListData.add(infoCommentData);
            }

            // A hot list has no paging, so next is 0, there is one page and total is the array
            // length; for example, 5 items give total 5.
            ret.next = 0;
            ret.pages = 1;
            ret.total = array.length();
        }

        return ret;
    }


}
