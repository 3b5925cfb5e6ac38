/*
 * Makes two HTTP GET requests used for sharing: one shortens a URL, and one fetches text content
 * for a news item by origin, docid and url. Both parse the body as JSON, check errno, and on 0
 * build a small response object from the "data" object. They differ on failure. requestShortUrl
 * reports a non-zero errno as a null response, while requestContent makes no callback at all. In
 * both, a JSON parse error is swallowed with no callback.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import org.json.JSONObject;

public class ShareInfoManager {
    public static class ShortUrlResponse {
        public String url;
        public boolean ifnew;

        /**
         * Absent fields give "" for url and false for ifnew. A missing "data" object makes create
         * return null, which is then delivered just like a normal reply.
         */
        static ShortUrlResponse create(JSONObject obj) {
            ShortUrlResponse response = null;
            if (obj != null) {
                response = new ShortUrlResponse();
                response.url = obj.optString("url");
                response.ifnew = obj.optBoolean("ifnew");
            }
            return response;
        }

    }


    public static class ContentResponse {
        public String content;

        /**
         * content is "" when absent, and the response is null when "data" is missing.
         */
        static ContentResponse create(JSONObject obj) {
            ContentResponse response = null;
            if (obj != null) {
                response = new ContentResponse();
                response.content = obj.optString("content");
            }
            return response;
        }
    }

    public static interface ShortUrlListener {
        void onResponse(RequestBase request, ShortUrlResponse response);
    }

    public static interface ContentListener {
        void onResponse(RequestBase request, ContentResponse response);
    }

    public static void requestShortUrl(final Context context, String originurl, final ShortUrlListener listener) {
        RequestBase request = RequestFactory.buildShortUrlReq(originurl);
        if (request != null) {
            NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        // An absent "errno" reads as 0 and counts as success.
                        int errno = obj.optInt("errno");
                        if (errno == 0) {
                            ShortUrlResponse response = ShortUrlResponse.create(obj.optJSONObject("data"));
                            if (listener != null) {
                                listener.onResponse(request, response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResponse(request, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            particle.fetch();
        }
    }

    public static void requestContent(final Context context, String origin, String docid, String url, final ContentListener listener) {
        RequestBase request = RequestFactory.buildNewsContentReq(origin, docid, url);
        if (request != null) {
            NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        int errno = obj.optInt("errno");
                        // There is no else branch, so with a non-zero errno the listener is never
                        // called and callers cannot count on a reply.
                        if (errno == 0) {
                            ContentResponse response = ContentResponse.create(obj.optJSONObject("data"));
                            if (listener != null) {
                                listener.onResponse(request, response);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            particle.fetch();
        }
    }
}
