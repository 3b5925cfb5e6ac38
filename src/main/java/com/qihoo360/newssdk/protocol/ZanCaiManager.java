/*
 * Wraps the two server calls for zan/cai data and turns their JSON replies into plain result
 * objects. Each public method builds a request through RequestFactory and returns at once if the
 * factory gives null. Otherwise it hands the request to NetworkHttpGet with an anonymous callback,
 * which parses the body and passes the result to the caller's listener. A parse failure or any
 * other exception inside the callback is caught and dropped, so the listener then gets no call at
 * all. The methods return nothing, and they keep no state between calls.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanCaiManager {

    /**
     * Four distinct action codes, 1 to 4. addZanCai takes an int action argument and passes it
     * unchanged to RequestFactory.buildZanCaiAddQuery.
     */
    public static final int DO_ZAN = 1;
    public static final int DO_CAI = 2;
    public static final int DO_CANCEL_ZAN = 3;
    public static final int DO_CANCEL_CAI = 4;

    /**
     * Wraps the single url in a one-element list, so it takes the same path as the list overload.
     */
    public static void queryZanCai(Context context, String url, final StatusListener listener) {
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        queryZanCai(context, urls, listener);
    }

    public static void queryZanCai(Context context, List<String> urls, final StatusListener listener) {
        RequestBase req = RequestFactory.buildZanCaiQuery(urls);
        // A null request means no network call and no listener callback, and the caller is not
        // told.
        if (req == null) {
            return;
        }
        NetworkHttpGet ng = new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
            @Override
            public void onResponse(Context context, long requestTs, long responseTs, RequestBase request, String response,
                                   int netWorkErrorCode) {

                try {
                    JSONObject json = new JSONObject(response);
                    int errno = json.optInt("errno");
                    // A missing errno key reads as 0 through optInt, so a body without errno
                    // counts as success. Any other errno ends the callback silently.
                    if (errno == 0) {
                        // The cast relies on buildZanCaiQuery having produced a RequestZanCaiQuery
                        // for this request.
                        List<ZanCaiStatus> dataList = ZanCaiStatus.createList(context, requestTs, responseTs,
                                (RequestZanCaiQuery) request, json.optJSONArray("data"));

                        if (listener != null) {
                            listener.onStatus(request, dataList);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        ng.fetch();
    }

    public static void addZanCai(Context context, String id, String url, String key, int zan_cai_cancel,
                                 final ResponseListener listener) {
        RequestBase req = RequestFactory.buildZanCaiAddQuery(id, url, key, zan_cai_cancel);
        if (req == null) {
            return;
        }
        NetworkHttpGet ng = new NetworkHttpGet(context, req, new NetworkHttpGet.Listener() {
            @Override
            public void onResponse(Context context, long requestTs, long responseTs, RequestBase request, String response,
                                   int netWorkErrorCode) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Unlike queryZanCai, errno is not checked here: the listener gets the parsed
                    // reply for errors as well, so it must check response.errno itself.
                    ZanCaiResponse status = ZanCaiResponse.create(json);

                    if (listener != null) {
                        listener.onResponse(request, status);
                    }
                } catch (Exception e) {
                }
            }
        });
        ng.fetch();
    }

    /**
     * One entry from the query reply's data array. The zan and cai counts stay strings as the
     * server sent them.
     */
    public static class ZanCaiStatus {

        public String url;

        public String zan;
        public String cai;

        static ZanCaiStatus create(Context context, int pos, long requestTs, long responseTs, RequestZanCaiQuery req,
                                   JSONObject json) {
            if (json == null) {
                return null;
            }

            ZanCaiStatus status = new ZanCaiStatus();
            // optString turns missing keys into an empty string rather than null, so these fields
            // are never null when built here.
            status.url = json.optString("url");
            status.zan = json.optString("zan");
            status.cai = json.optString("cai");
            return status;
        }

        /**
         * Builds one status per array entry, in array order. A null array gives
         * Collections.emptyList(), which cannot be changed, so callers must not add to the list in
         * that case.
         */
        public static List<ZanCaiStatus> createList(Context context, long requestTs, long responseTs,
                                                    RequestZanCaiQuery req, JSONArray json) {
            List<ZanCaiStatus> dataList;
            if (json == null) {
                dataList = Collections.emptyList();
            } else {
                dataList = new ArrayList<ZanCaiStatus>();
                for (int i = 0; i < json.length(); i++) {
                    try {
                        ZanCaiStatus status = ZanCaiStatus.create(context, i, requestTs, responseTs, req,
                                (JSONObject) json.get(i));
                        if (status != null) {
                            dataList.add(status);
                        }
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
            return dataList;
        }
    }

    /**
     * Reply to an add call. It keeps errno, errmsg and the data field as text.
     */
    public static class ZanCaiResponse {

        public int errno;
        public String errmsg;
        public String data;

        static ZanCaiResponse create(JSONObject json) {
            if (json == null) {
                return null;
            }

            ZanCaiResponse response = new ZanCaiResponse();
            // A missing errno gives 0 and missing strings give an empty string, so a bare {} reads
            // as a success with empty text.
            response.errno = json.optInt("errno");
            response.errmsg = json.optString("errmsg");
            response.data = json.optString("data");
            return response;
        }
    }

    public interface StatusListener {
        void onStatus(RequestBase request, List<ZanCaiStatus> statusList);
    }

    public interface ResponseListener {
        void onResponse(RequestBase request, ZanCaiResponse response);
    }

}
