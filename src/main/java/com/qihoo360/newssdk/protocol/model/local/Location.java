/*
 * Stores a located position with its city name, city code, enid and fix time, and converts it to
 * and from JSON. create accepts either spelling of the city-code key and stamps a missing time
 * with the current clock. conventLocationToCityModel copies the city part into a CityModel.
 */
package com.qihoo360.newssdk.protocol.model.local;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 位置实体类
 */
public class Location {
    /** 经度 */
    public double x;
    /** 纬度 */
    public double y;
    /** 城市名称 */
    public String city;
    /** 城市编码 */
    public String cityCode;
    /** 省份-城市缩写 */
    public String enid;

    /**
     * 定位时间
     */
    public long timestamp;

    public static Location create(JSONObject jo) {
        if (jo == null) {
            return null;
        } else {
            Location loc = new Location();
            // optDouble returns NaN when a coordinate is absent or not numeric, so callers must
            // check before using x or y.
            loc.x = jo.optDouble("x");
            loc.y = jo.optDouble("y");
            loc.city = jo.optString("city");
            // Reads the key "cityCode" written by toJson, falling back to the lowercase key
            // "citycode".
            loc.cityCode = jo.optString("cityCode", jo.optString("citycode"));
            loc.enid = jo.optString("enid");
            loc.timestamp = jo.optLong("timestamp");

            // A zero or absent timestamp is replaced by the parse time, so reading JSON without a
            // timestamp dates the record to now.
            if (loc.timestamp == 0) {
                loc.timestamp = System.currentTimeMillis();
            }
            return loc;
        }
    }

    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putDoubleJo(jo, "x", x);
        JsonHelper.putDoubleJo(jo, "y", y);
        JsonHelper.putStringJo(jo, "city", city);
        JsonHelper.putStringJo(jo, "cityCode", cityCode);
        JsonHelper.putStringJo(jo, "enid", enid);
        JsonHelper.putLongJo(jo, "timestamp", timestamp);
        return jo;
    }

    /**
     * 位置转化成城市
     */
    public static CityModel conventLocationToCityModel(Location loc) {
        // loc must not be null. The resulting CityModel's index stays null, because Location has
        // no field to fill it from.
        CityModel city = new CityModel();
        city.name = loc.city;
        city.cityCode = loc.cityCode;
        city.timestamp = loc.timestamp;
        return city;
    }

}
