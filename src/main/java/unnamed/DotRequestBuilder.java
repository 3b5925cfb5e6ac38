/*
 * Builds the event-report request that DotingTask sends. The events become the app_list array of a
 * JSON body that also carries device fields, a network code, extras, the first event's uid, the
 * report type and a millisecond timestamp. That body is Base64-encoded into the dot-query field of
 * a SimpleQueryRequest whose combo gets a "_dot" suffix. A null or empty event list gives a null
 * request.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.util.List;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class DotRequestBuilder {
    /**
     * Counted separately from AdRequestBuilder's counter, so ad requests and event requests are
     * each numbered from 1.
     */
    private static int requestCounter = 0;

    public static SimpleQueryRequest build(Context c, List<JSONObject> events, String type, JSONObject extras) {
        JSONObject json = DotRequestBuilder.buildJson(c, events, type, extras);

        SimpleQueryRequest result = null;
        if (json != null) {
            result = DotRequestBuilder.buildRequest(json);
        }
        return result;
    }

    private static SimpleQueryRequest buildRequest(JSONObject json) {
        SimpleQueryRequest.SimpleQueryRequestBuilder builder = SimpleQueryRequest.newBuilder();

        builder.setReqId(++DotRequestBuilder.requestCounter);
        builder.setMid(AppConstants.mid);
        builder.setImei(AppConstants.imei);
        builder.setImsi(AppConstants.imsi);
        builder.setSimId(0);
        builder.setProduct(AppConstants.product);
        builder.setCombo(AppConstants.combo + "_dot");
        builder.setUv(1);
        builder.setClientVersion(AppConstants.clientVersion);
        builder.setCommercialSimpleDotQuery(ByteString.copyFromUtf8(String.valueOf(Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP))));

        return builder.build();
    }



    private static JSONObject buildJson(Context c, List<JSONObject> events, String type, JSONObject extras) {
        if (events == null || events.size() == 0) {
            return null;
        }


        // Add app_list
        JSONArray appList = new JSONArray();
        for(JSONObject obj: events) {
            appList.put(obj);
        }

        //组合成所需要的jsonobject
        JSONObject json = new JSONObject();

        JsonUtil.putString(json, "channel", AppConstants.channel);
        JsonUtil.putString(json, "maker", AppConstants.maker);
        JsonUtil.putString(json, "model", AppConstants.model);
        JsonUtil.putString(json, "os", AppConstants.os);
        JsonUtil.putString(json, "osv", AppConstants.osv);

        JsonUtil.putString(json, "carrier", "4"); //运营商

        // Unlike the ad query, exts is left out entirely when extras is null.
        if (extras != null) {
            JsonUtil.putObject(json, "exts", extras);
        }
        // Uses the same mapping as the ad query: 2→"1", 3→"2", 4→"3", 1→"4", and any other value
        // "5".
        int net = com.qihoo360.newssdk.utils.NetUtil.getNetTypeInt(c);
        JsonUtil.putString(json, "net",
                net == 2 ? "1" : (net == 3 ? "2" : (net == 4 ? "3" : (net == 1 ? "4" : "5"))));//网络环境
        // Only the first event's uid goes into the top-level uid field.
        JsonUtil.putString(json, "uid", events.get(0).optString("uid"));
        JsonUtil.putString(json, "dot_type", type);
        // st is the wall-clock time in milliseconds when the body is built, not when the events
        // happened.
        JsonUtil.putLong(json, "st", System.currentTimeMillis());
        JsonUtil.putObject(json, "app_list", appList);

        return json;
    }


}
