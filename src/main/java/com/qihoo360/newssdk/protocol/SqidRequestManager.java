/*
 * Requests an sqid string over HTTP GET. Once the response arrives it always reports back through
 * the listener, passing null when errno is non-zero, "data" is missing, or the body is not valid
 * JSON. If RequestFactory returns no request, no fetch happens and no callback is made.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;

import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import org.json.JSONObject;

public class SqidRequestManager {

    public static interface Listener {
        void onResponse(String sqid);
    }

    public static void requestSqid(final Context context, final Listener listener) {
        RequestBase request = RequestFactory.buildSqidReq();
        if (request != null) {
            NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                    JSONObject obj;
                    // Starts as null so that every failure path falls through to the single
                    // callback below.
                    String sqid = null;
                    try {
                        obj = new JSONObject(result);
                        if (obj.optInt("errno") == 0) {
                            obj = obj.optJSONObject("data");
                            if (obj != null) {
                                // optString yields "" rather than null when "data" has no "sqid".
                                sqid = obj.optString("sqid");
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Called outside the try and without a null check, so requestSqid requires a
                    // non-null listener.
                    listener.onResponse(sqid);
                }
            });
            particle.fetch();
        }
    }
}
