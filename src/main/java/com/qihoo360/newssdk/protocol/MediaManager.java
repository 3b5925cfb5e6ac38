/*
 * Sends media follow requests: one queries follow state, one adds or cancels a follow, and one
 * checks for updates. Each public method builds its request through RequestFactory, returns
 * silently if that is null, and fetches with the shared callback from forwardResponse. That
 * callback turns the JSON body into a MediaResponse. Reading errno and data is left to the caller.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import org.json.JSONObject;

public class MediaManager {
    /**
     * These are the follow (1) and cancel (2) codes. addMedia forwards its type argument unchanged
     * to buildMediaAddReq.
     */
    public static final int DO_ATTENTION = 1;//关注
    public static final int CLEAR_ATTENTION = 2;//取消关注

    /**
     * A flat copy of the reply: absent fields become 0 or "" through optInt and optString. create
     * returns null only for a null object.
     */
    public static class MediaResponse {
        public int errno;
        public String errmsg;
        public int data;
        public String updateTime;

        static MediaResponse create(JSONObject obj) {
            MediaResponse response = null;
            if (obj != null) {
                response = new MediaResponse();
                response.errno = obj.optInt("errno");
                response.errmsg = obj.optString("errmsg");
                response.data = obj.optInt("data");
                response.updateTime = obj.optString("update_time");
            }
            return response;
        }
    }

    public static interface ResponseListener {
        void onResponse(RequestBase request, MediaResponse response);
    }

    /**
     * The parse-and-forward callback used by all three requests; errno is not checked here and is
     * left to the listener, which gets a null response if the body cannot be parsed.
     */
    private static NetworkHttpGet.Listener forwardResponse(final ResponseListener listener) {
        return new NetworkHttpGet.Listener() {
            @Override
            public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                JSONObject obj;
                MediaResponse response = null;
                try {
                    obj = new JSONObject(result);
                    response = MediaResponse.create(obj);
                } catch (Exception e) {
                }
                if (listener != null) {
                    listener.onResponse(request, response);
                }
            }
        };
    }

    //查询媒体是否已关注
    public static void queryMedia(final Context context, String media, String platform, final ResponseListener listener) {
        RequestBase request = RequestFactory.buildMediaReq(media, platform);
        if (request == null) {
            return;
        }
        NetworkHttpGet particle = new NetworkHttpGet(context, request, forwardResponse(listener));
        particle.fetch();
    }

    //添加媒体关注
    public static void addMedia(final Context context, String media, String platform, int type, final ResponseListener listener) {
        // One method covers both following and cancelling, chosen by type.
        RequestBase request = RequestFactory.buildMediaAddReq(media, platform, type);
        if (request == null) {
            return;
        }
        NetworkHttpGet particle = new NetworkHttpGet(context, request, forwardResponse(listener));
        particle.fetch();
    }

    //查询是否有最新的更新
    public static void newUpdateMedia(final Context context, String media, String platform, String updatetime, final ResponseListener listener) {
        // updatetime goes into the request unchanged. MediaResponse.updateTime holds the
        // "update_time" string from a reply in the same string form.
        RequestBase request = RequestFactory.buildMediaNewUpdateReq(media, platform, updatetime);
        if (request == null) {
            return;
        }
        NetworkHttpGet particle = new NetworkHttpGet(context, request, forwardResponse(listener));
        particle.fetch();
    }
}
