/*
 * Keeps a rolling record of the five most recent request outcomes in a static list and renders it
 * as a JSON array string, either plain or Base64. NetworkHttpGet calls add after each fetch, and
 * the two getters read the list. add and getNetworkPerf are synchronized on the class, so writes
 * and snapshots do not interleave.
 */
package com.qihoo360.newssdk.protocol.network;

import android.util.Base64;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkPerformance {
    
    public static class NetworkPerf {
        /**
         * NetworkHttpGet passes these codes as add's third argument, so they end up in net_status,
         * while http_status holds the raw HTTP status code.
         */
        public static int HTTP_SUCCESS = 1;
        public static int HTTP_FAIL = 2;
        public static int HTTP_TIMEOUT = 3;
        public static int HTTP_SUCCESS_NODATA = 4;

        public long time_delay;
        public int http_status;
        public int net_status;

        public NetworkPerf() {
        }

        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            JsonHelper.putLongJo(jo, "time_delay", time_delay);
            JsonHelper.putIntJo(jo, "http_status", http_status);
            JsonHelper.putIntJo(jo, "net_status", net_status);
            return jo;
        }
    }
    
    /**
     * Created lazily and shared across the pools' threads; add and getNetworkPerf lock the class.
     */
    private static List<NetworkPerf> sNetworkPerfList;
    public static synchronized void add(long delay, int envStatus, int netsStatus) {
        if (null == sNetworkPerfList) {
            sNetworkPerfList = new ArrayList<NetworkPerf>();
        }
        NetworkPerf perf = new NetworkPerf();
        perf.time_delay = delay;
        perf.http_status = envStatus;
        perf.net_status = netsStatus;
        
        sNetworkPerfList.add(perf);
        
        // Entries are dropped from the front, oldest first. For example, a sixth add removes the
        // first entry and leaves five.
        while(sNetworkPerfList.size() > 5) {
            sNetworkPerfList.remove(0);
        }
    }
    
    public static synchronized String getNetworkPerf() {
        if (null == sNetworkPerfList) {
            // Before the first add, this returns an empty string rather than "[]".
            return "";
        }
        JSONArray ja = new JSONArray();
        for (int i = 0; i < sNetworkPerfList.size(); i++) {
            JsonHelper.putJsonObjectJa(ja, sNetworkPerfList.get(i).toJson());
        }
        
        return ja.toString();
    }
    
    /**
     * The JSON text is turned into bytes with the platform default charset and encoded without
     * line breaks. An empty record encodes to an empty string.
     */
    public static String getBase64NetworkPerf() {
        return String.valueOf(Base64.encodeToString(getNetworkPerf().getBytes(), Base64.NO_WRAP));
    }
}
