/*
 * Persists city data for the location feature in the news_sdk_location preference file through
 * PrefWrapper. The city list and the selected, tipped and shown cities are stored as raw strings
 * and parsed into CityModel objects when read. Weather show time, cache time and request id are
 * stored per city, under keys suffixed with "_" and a city code. Setters skip empty input, so a
 * stored value can be replaced but not cleared through this class. Getters catch every exception
 * and return null instead of failing.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.protocol.model.local.CityModel;

import java.util.List;

import org.json.JSONArray;

public class LocalPrefHelper {

    private static final String XML_FLIE = "news_sdk_location";
    private static final String KEY_CITY_LIST = "city_list";
    private static final String KEY_USER_SELECT_LOCATION = "user_select_location";
    private static final String KEY_LAST_CHANGE_TIP_LOCATION = "last_tip_location";
    private static final String KEY_SHOW_CITY = "show_city";
    private static final String KEY_CITY_LAST_WEATHER_SHOW_TIME = "city_last_weather_show_time";
    private static final String KEY_CITY_LAST_WEATHER_CACHE_TIME = "city_last_weather_cache_time";

    private static final String KEY_CITY_LAST_WEATHER_REQ_SID = "city_last_weather_req_sid";

    /**
     * An empty or null value is ignored, and the previously stored list stays in place.
     */
    public static void setCityList(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            PrefWrapper.setString(context, KEY_CITY_LIST, value, XML_FLIE);
        }
    }

    /**
     * Returns null when nothing is stored, because new JSONArray("") throws a JSONException and
     * the catch swallows it. The same catch covers malformed JSON and any failure inside
     * CityModel.createList.
     */
    public static List<CityModel> getCityList(Context context) {
        List<CityModel> list = null;

        try {
            String value = PrefWrapper.getString(context, KEY_CITY_LIST, "", XML_FLIE);
            JSONArray array = new JSONArray(value);
            list = CityModel.createList(array);
        } catch (Exception e) {

        }

        return list;
    }

    public static void setSelectCity(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            PrefWrapper.setString(context, KEY_USER_SELECT_LOCATION, value, XML_FLIE);
        }
    }

    /**
     * Returns null whenever CityModel.createFromStr throws on the stored string. The stored string
     * may be the empty default when no city was ever saved.
     */
    public static CityModel getSelectCity(Context context) {
        CityModel model = null;
        try {
            String value = PrefWrapper.getString(context, KEY_USER_SELECT_LOCATION, "", XML_FLIE);
            model = CityModel.createFromStr(value);
        } catch (Exception e) {

        }

        return model;
    }

    public static void setLastTipCity(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            PrefWrapper.setString(context, KEY_LAST_CHANGE_TIP_LOCATION, value, XML_FLIE);
        }
    }

    public static CityModel getLastTipCity(Context context) {
        CityModel model = null;
        try {
            String value = PrefWrapper.getString(context, KEY_LAST_CHANGE_TIP_LOCATION, "", XML_FLIE);
            model = CityModel.createFromStr(value);
        } catch (Exception e) {

        }

        return model;
    }

    public static void setShowCity(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            PrefWrapper.setString(context, KEY_SHOW_CITY, value, XML_FLIE);
        }
    }

    public static CityModel getShowCity(Context context) {
        CityModel model = null;
        try {
            String value = PrefWrapper.getString(context, KEY_SHOW_CITY, "", XML_FLIE);
            model = CityModel.createFromStr(value);
        } catch (Exception e) {

        }

        return model;
    }

    /**
     * The key is built per city: code "101" writes to "city_last_weather_show_time_101". Both code
     * and value must be non-empty, or nothing is written.
     */
    public static void setCityLastWeatherShowTime(Context context, String code, String value) {
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(value)) {
            PrefWrapper.setString(context, KEY_CITY_LAST_WEATHER_SHOW_TIME + "_" + code, value, XML_FLIE);
        }
    }

    /**
     * code is not checked here, so a null code reads the key ending in "_null". An unset key
     * yields the empty default rather than null.
     */
    public static String getCityLastWeatherShowTime(Context context, String code) {
        String value = null;
        try {
            value = PrefWrapper.getString(context, KEY_CITY_LAST_WEATHER_SHOW_TIME + "_" + code, "", XML_FLIE);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Unlike the string setters, value is written whenever code is non-empty, including 0 and
     * negative times.
     */
    public static void setCityLastWeatherCacheTime(Context context, String code, long value) {
        if (!TextUtils.isEmpty(code)) {
            PrefWrapper.setLong(context, KEY_CITY_LAST_WEATHER_CACHE_TIME + "_" + code, value, XML_FLIE);
        }
    }

    /**
     * Returns a boxed Long: 0 when the key is unset, and null only when the read throws.
     */
    public static Long getCityLastWeatherCacheTime(Context context, String code) {
        Long value = null;
        try {
            value = PrefWrapper.getLong(context, KEY_CITY_LAST_WEATHER_CACHE_TIME + "_" + code, 0, XML_FLIE);
        } catch (Exception e) {
        }

        return value;
    }

    public static void setCityLastWeatherReqId(Context context, String code, String value) {
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(value)) {
            PrefWrapper.setString(context, KEY_CITY_LAST_WEATHER_REQ_SID + "_" + code, value, XML_FLIE);
        }
    }

    /**
     * Returns "" when no request id has been saved for this code.
     */
    public static String getCityLastWeatherReqId(Context context, String code) {
        String value = null;
        try {
            value = PrefWrapper.getString(context, KEY_CITY_LAST_WEATHER_REQ_SID + "_" + code, "", XML_FLIE);
        } catch (Exception e) {
        }

        return value;

    }

}
