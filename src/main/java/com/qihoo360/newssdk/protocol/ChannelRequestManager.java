/*
 * Fetches the channel list over HTTP GET and hands the parsed TemplateChannel list to a Listener.
 * If RequestFactory returns null, nothing is sent and the listener is never called. The body is
 * parsed only when a listener exists. errno 0 yields the list built from "data", and any other
 * errno yields null. A parse failure is only logged, with no callback.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;

import java.util.List;

import org.json.JSONObject;

public class ChannelRequestManager {

    public static interface Listener {
        void onResponse(List<TemplateChannel> templateChannels);
    }

    public static void requestChannel(final Context context, final Listener listener) {
        RequestBase request = RequestFactory.buildChannelReq();
        if (request != null) {
            NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                    JSONObject obj;
                    try {
                        if (listener != null) {
                            obj = new JSONObject(result);
                            // optInt returns 0 when "errno" is absent, so a body without it is
                            // treated as success.
                            int errno = obj.optInt("errno");
                            if (errno == 0) {
                                // optJSONArray hands null to createList when "data" is missing or
                                // not an array.
                                List<TemplateChannel> list = TemplateChannel.createList(context, obj.optJSONArray("data"));
                                listener.onResponse(list);
                            } else {
                                listener.onResponse(null);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ChannelRequestManager", "" + e);
                    }
                }
            });
            particle.fetch();
        }
    }

}
