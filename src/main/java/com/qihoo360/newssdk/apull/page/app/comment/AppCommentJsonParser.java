/*
 * Turns comment-service JSON into AppCommentData objects and into score counts. Flat message lists
 * come from data.messages. Weighted comments use the same field reader but also take avatar,
 * comment_id, replies, likes and a nested reply_list, which is parsed recursively through
 * parseWeightList. In weighted lists, comments flagged as admin get the given admin name in place
 * of their own. Missing string fields read as empty strings, and count fields have fallbacks at
 * each step.
 */
package com.qihoo360.newssdk.apull.page.app.comment;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoScoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCommentJsonParser {
    private static final boolean Debug = NewsSDK.isDebug();

    /**
     * 评论列表一级
     */
    public static List<AppCommentData> parseCommList(String adminName, JSONObject data) {
        // Null here means the response has no data object, or that object has no messages array. A
        // present but empty messages array gives an empty list instead.
        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        return parseCommentMsgData(dataObj, adminName, false);
    }

    /**
     * 评论列表二级
     */
    public static void parseWeightList(String adminName, JSONArray data, List<AppCommentData> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Each element is parsed as a weighted comment and appended to the caller's list, so
        // entries already in the list are kept.
        int len = data.length();
        for (int idx = 0; idx < len; idx++) {
            JSONObject item = data.optJSONObject(idx);
            list.add(parseWeightComment(item, adminName));
        }

        // This admin pass walks the whole list, including entries that were there before this
        // call, and replaces the name of every comment whose isadmin was 1.
        for (AppCommentData replyList : list) {
            if (replyList.getIsAdmin()) {
                replyList.setUserName(adminName);
            }
        }
    }

    private static List<AppCommentData> parseCommentMsgData(JSONObject dataObj, String adminName, boolean isSub) {
        List<AppCommentData> msgList = null;
        if (dataObj != null) {
            JSONArray messages = dataObj.optJSONArray("messages");
            if (messages != null) {

                msgList = new ArrayList<>();
                int mLen = messages.length();
                for (int mIdx = 0; mIdx < mLen; mIdx++) {
                    // Each message goes through the shared field reader, and entries keep their
                    // order from the response.
                    AppCommentData mCommentObject = ParseCommentObject((JSONObject) messages.opt(mIdx));
                    msgList.add(mCommentObject);

                }

            }
        }
        return msgList;
    }

    private static AppCommentData ParseCommentObject(JSONObject obj) {
        String content = getJsonString(obj, "content");
        // Control characters are stripped, then common HTML entities decoded; "&amp;" goes first,
        // so "&amp;lt;" becomes "<" rather than staying "&lt;".
        content = content.replaceAll("\r", "");
        content = content.replaceAll("\t", "");
        content = content.replaceAll("\b", "");
        content = content.replace("&amp;", "&");
        content = content.replaceAll("&lt;", "<");
        content = content.replaceAll("&gt;", ">");
        content = content.replaceAll("&apos;", "'");
        content = content.replaceAll("&quot;", "\"");
        String create_time = getJsonString(obj, "create_time");
        // Parentheses are removed from the time, so a value wrapped as (T) becomes T. The adapter
        // later shows only the part before the first space.
        create_time = create_time.replace("(", "").replace(")", "");
        String username = getJsonString(obj, "username");
        String image_url = getJsonString(obj, "image_url");
        String msgid = getJsonString(obj, "msgid");
        String isadmin = getJsonString(obj, "isadmin");
        String qid = getJsonString(obj, "qid");
        AppCommentData mCommentObject = new AppCommentData();
        mCommentObject.setContent(content);
        mCommentObject.setCreateTime(create_time);
        mCommentObject.setUserName(username);
        mCommentObject.setImageUrl(image_url);
        mCommentObject.setMsgId(msgid);
        // The admin flag is true only for the string 1, compared ignoring case.
        mCommentObject.setIsAdmin(isadmin.equalsIgnoreCase("1"));
        mCommentObject.setQid(qid);

        return mCommentObject;
    }

    private static AppCommentData parseWeightComment(JSONObject data, String adminName) {
        // Shared fields are read first. Then the image URL, message id and admin flag are
        // overwritten from the weighted keys avatar, comment_id and isadmin, so a missing avatar
        // leaves an empty URL even when image_url was set.
        AppCommentData comment = ParseCommentObject(data);
        String image_url = data.optString("avatar");
        comment.setImageUrl(image_url);
        String msgid = data.optString("comment_id");
        comment.setMsgId(msgid);
        String isadmin = data.optString("isadmin");
        comment.setIsAdmin(isadmin.equalsIgnoreCase("1"));
        String replyCount = data.optString("replies");
        boolean needToSetRepliesOfReplyList = false;
        // A replies value that is missing or not an integer, such as an empty string, sets a flag
        // so the count can come from the nested reply list size below. If there is no reply_list,
        // the count is not set here.
        try {
            comment.setReplies(Integer.valueOf(replyCount));
        } catch (NumberFormatException e) {
            needToSetRepliesOfReplyList = true;
        }

        try {
            comment.setLikeCount(Integer.valueOf(data.optString("likes")));//点赞数
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // reply_list is read as a string and parsed again, which accepts both a real JSON array
        // and an array encoded as a string. Its items go through parseWeightList, so nested
        // replies get the same admin-name handling and may recurse further. If that parse fails,
        // the comment gets an empty reply list and a flagged count becomes 0.
        if (data.has("reply_list")) {
            List<AppCommentData> replyList = new ArrayList<>();
            try {
                parseWeightList(adminName, new JSONArray(data.optString("reply_list")), replyList);
            } catch (JSONException e) {
                if (Debug) {
                    e.printStackTrace();
                }
            }
            comment.setReplyList(replyList);
            if (needToSetRepliesOfReplyList) {
                comment.setReplies(replyList.size());
            }
        }
        return comment;
    }

    /**
     * optString gives an empty string for a missing key, and the exception from a null object is
     * caught. Every read therefore yields a non-null trimmed string, which the replace and
     * equalsIgnoreCase calls above rely on.
     */
    private static String getJsonString(JSONObject obj, String property) {
        String val = "";
        try {
            val = obj.optString(property).trim();
        } catch (Exception e) {
            if (Debug) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * 评论列表总数
     */
    public static int parseCommTotalSize(JSONObject data) {

        // -1 means the response has no data object, because the null dereference is caught. A data
        // object without total gives 0 from optInt.
        int totalSize = -1;

        try {
            JSONObject dataObj = data.optJSONObject("data");
            totalSize = dataObj.optInt("total");
        } catch (Exception e) {
            if (Debug) {
                e.printStackTrace();
            }
        }

        return totalSize;
    }

    /**
     * 解析评分
     */
    public static void parseScore(JSONObject data, AppInfoScoreView.ScoreData ret) {
        // Without a data key the score object is left unchanged.
        if (!data.has("data")) {
            return;
        }
        JSONObject dataObj = data.optJSONObject("data");
        //1 5分占比，2 4分占比，3 3分占比，4 2分占比，5 1分占比
        ret.score1 = dataObj.optInt("score1");  //5分的数量
        ret.score2 = dataObj.optInt("score2");  //4分的数量
        ret.score3 = dataObj.optInt("score3");  //3分的数量
        ret.score4 = dataObj.optInt("score4");  //2分的数量
        ret.score5 = dataObj.optInt("score5");  //1分的数量

        // Part of the 3-star count is moved out: 10 percent to the 4-star count and 70 percent to
        // the 2-star count, each truncated, and the rest stays. With score3 = 15, 1 and 10 move
        // and 4 remain. Counts only move between buckets, so total still equals the sum of the
        // five raw counts.
        int score31 = (int) (ret.score3 * 0.1);  //3分中取10%分配到4分
        int score23 = (int) (ret.score3 * 0.7);  //3分中取70%分配到2分
        ret.score3 = ret.score3 - score31 - score23;
        ret.score2 += score31;
        ret.score4 += score23;
        // The overall score is read as its own field, not computed from the counts.
        ret.score = dataObj.optInt("score");
        ret.total = ret.score1 + ret.score2 + ret.score3 + ret.score4 + ret.score5;
    }
}
