package com.qihoo360.newssdk.video.net;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.support.cache.impl.LiteObjectCache;
import com.qihoo360.newssdk.utils.LoginUtil;
import com.qihoo360.newssdk.video.model.AttentionReturn;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Comments of a page (keyed by its raw url and rptid), likes of comments and follows of we-media
 * accounts. The comment service sits at SdkConst.getNewsCommentUrl(); every call runs blocking, so
 * callers run it off the UI thread.
 */
public class CommentsHelper {

    private static final String ATTENTION_SUFFIX = "_attention";

    /** type 1: the page's comments; type 2: the replies to commentId. */
    public static CommentListReturn getCommentList(Context context, int type, String commentId, String rawUrl,
                                                   String rptid, int pageNum, int num) {
        Map<String, String> params = pageParams(rawUrl, rptid);
        if (type == 2) {
            params.put("pid", encode(commentId));
        }
        params.put("page", String.valueOf(pageNum));
        params.put("num", String.valueOf(num));
        JSONObject json = getJson(type == 2 ? "sublist" : "list", params, buildCookie(context));
        return CommentListReturn.create(json);
    }

    public static CommentListReturn getHotCommentList(Context context, String rawUrl, String rptid) {
        JSONObject json = getJson("hot", pageParams(rawUrl, rptid), buildCookie(context));
        return CommentListReturn.createHot(json);
    }

    /** The page's comment count, 0 when it can't be had. */
    public static int getCommentNum(Context context, String rawUrl, String rptid) {
        JSONObject json = getJson("num", pageParams(rawUrl, rptid), buildCookie(context));
        if (json != null && json.optInt("errno", -1) == 0) {
            return json.optInt("data");
        }
        return 0;
    }

    /**
     * Sends a comment on the page, or a reply under commentId (to replyId when set). The text is
     * sent as given; callers refuse empty and over-long texts before this.
     */
    public static CommentSendReturn sendComment(Context context, String commentId, String rawUrl, String rptid,
                                                String replyId, String message) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("url", rawUrl);
        params.put("rptid", rptid);
        params.put("pid", commentId);
        params.put("reply_id", replyId);
        params.put("message", message);
        params.put("uid", NewsSDK.getMid());
        String response = HttpUtil.getContentByPost(SdkConst.getNewsCommentUrl() + "send",
                Tools.genNameSignValueParams(params), false, buildCookie(context));
        return CommentSendReturn.create(parse(response));
    }

    /** Likes a comment; 1 when the server took it, otherwise its errno (or -1). */
    public static int doCommentLike(Context context, String rawUrl, String rptid, String commentId) {
        Map<String, String> params = pageParams(rawUrl, rptid);
        params.put("id", encode(commentId));
        JSONObject json = getJson("like", params, buildCookie(context));
        if (json == null) {
            return -1;
        }
        int errno = json.optInt("errno", -1);
        return errno == 0 ? 1 : errno;
    }

    /** Whether the host has a signed-in user; if not and toLogin, asks the host to sign in. */
    public static boolean isLogin(Context context, boolean toLogin) {
        if (LoginUtil.isLogin(context)) {
            return true;
        }
        if (toLogin && NewsSDK.isSupportLogin()) {
            LoginInterface loginInterface = NewsSDK.getLoginInterface();
            if (loginInterface != null) {
                loginInterface.doLogin(context, new Bundle());
            }
        }
        return false;
    }

    public static String buildCookie(Context context) {
        return LoginUtil.buildCookie(context);
    }

    /** Follows (doType 1) or unfollows (doType 2) account id through the account's att_add url. */
    public static AttentionReturn setAttention(Context context, String attAddUrl, String id, int doType) {
        if (TextUtils.isEmpty(attAddUrl)) {
            return null;
        }
        String url = HttpUtil.addParams(attAddUrl, "do", String.valueOf(doType));
        AttentionReturn ret = AttentionReturn.create(parse(HttpUtil.getContentByGet(url, false, buildCookie(context))));
        if (ret != null && ret.errno == 0) {
            if (ret.data == 1) {
                saveAttention(id);
            } else {
                removeAttention(id);
            }
        }
        return ret;
    }

    /** Asks the account's att_get url whether the user follows it. */
    public static boolean getAttention(Context context, String attGetUrl) {
        JSONObject json = parse(HttpUtil.getContentByGet(attGetUrl, false, buildCookie(context)));
        return json != null && json.optInt("errno", -1) == 0 && json.optInt("data") == 1;
    }

    public static boolean isAttentioned(String id) {
        try {
            return !TextUtils.isEmpty(id) && "1".equals(LiteObjectCache.get(id + ATTENTION_SUFFIX));
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveAttention(String id) {
        try {
            if (!TextUtils.isEmpty(id)) {
                LiteObjectCache.put(id + ATTENTION_SUFFIX, "1");
            }
        } catch (Exception e) {
        }
    }

    public static void removeAttention(String id) {
        try {
            if (!TextUtils.isEmpty(id)) {
                LiteObjectCache.put(id + ATTENTION_SUFFIX, "0");
            }
        } catch (Exception e) {
        }
    }

    private static Map<String, String> pageParams(String rawUrl, String rptid) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("url", encode(rawUrl));
        params.put("rptid", encode(rptid));
        return params;
    }

    private static JSONObject getJson(String action, Map<String, String> params, String cookie) {
        String url = SdkConst.getNewsCommentUrl() + action + "?" + Tools.genDoGetString(params);
        return parse(HttpUtil.getContentByGet(url, false, cookie));
    }

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
