package com.qihoo360.newssdk.control.local;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.LocationRequestManager;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.protocol.model.local.Location;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import org.json.JSONObject;

import java.util.List;

/**
 * Keeps NewsSDK's location and city current, and the city list the city picker offers: asks the
 * location service (LocationRequestManager, with LocationUtil's cell/wifi/ip readings) and the
 * city list at init, when the portal opens and when the screen comes on, at most once per
 * QUERY_INTERVAL. The city list answer is {errno, data:[{c, name, index}]}.
 */
public class LocationManager {
    static final long QUERY_INTERVAL = 30 * 60 * 1000L;

    private static Context sContext;
    private static long sLastQueryTime;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        queryNetwork();
    }

    public static void uninit(Context context) {
        sContext = null;
        sLastQueryTime = 0;
    }

    public static void handleScreenOn() {
        queryNetwork();
    }

    public static void queryNetwork() {
        final Context context = sContext;
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (sLastQueryTime != 0 && now - sLastQueryTime < QUERY_INTERVAL) {
            return;
        }
        sLastQueryTime = now;
        LocationRequestManager.requestCityList(context, new LocationRequestManager.Listener() {
            @Override
            public void onResponse(RequestBase request, String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optInt("errno", -1) == 0) {
                        List<CityModel> cities = CityModel.createList(jo.optJSONArray("data"));
                        LocalPrefHelper.setCityList(context, CityModel.listToJsonString(cities));
                    }
                } catch (Exception e) {
                }
            }
        });
        LocationRequestManager.requestLocation(context, new LocationRequestManager.Listener() {
            @Override
            public void onResponse(RequestBase request, String location) {
                if (TextUtils.isEmpty(location)) {
                    return;
                }
                try {
                    Location loc = Location.create(new JSONObject(location));
                    if (loc != null) {
                        NewsSDK.setLocation(loc);
                        NewsSDK.setCityModel(Location.conventLocationToCityModel(loc));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
