/*
 * One day's forecast: a date plus up to three periods (day, night, dawn), each built by Info.parse
 * from a six-element JSON array. parse needs "date", "info", "night" and "day" to be present,
 * while "dawn" is optional. The parcel order is date, night, day, dawn, and it differs from the
 * constructor's argument order.
 */
package com.qihoo360.chargescreensdk.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FwWeatherForecast implements Parcelable {
    /**
     * The expected shape: a "date" string and an "info" object whose "night" and "day" arrays hold
     * six items in the positions Info.parse reads.
     */
    private String sampleJson = "{\"date\": \"2014-12-15\",       \"info\": {\"night\": [\"0\",\"\u6674\",\"-7\",\"\u5317\u98ce\",\"4-5 \u7ea7\",\"16:52\"],                    \"day\": [\"0\", \"\u6674\",\"4\",\"\u5317\u98ce\",\"5-6 \u7ea7\",\"07:28\"]}}";

    /**
     * One period of a day: code, weather text, integer temperature, wind direction, wind power and
     * time, taken from array positions 0 to 5.
     */
    public static class Info implements Parcelable {
        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
        private final String code;
        private final String weather;
        private final int temperature;
        private final String windDirection;
        private final String windPower;
        private final String time;


        /**
         * Returns null on any failure, such as null or malformed text or fewer than six elements;
         * position 2 must convert to an int, and a numeric string such as "-7" is accepted.
         */
        public static Info parse(String json) {
            Info ret = null;

            try {
                JSONArray arr = new JSONArray(json);
                ret = new Info(arr.getString(0),
                        arr.getString(1),
                        arr.getInt(2),
                        arr.getString(3),
                        arr.getString(4),
                        arr.getString(5));
            } catch (Throwable e) {

            }

            return ret;
        }

        private Info(String code,
                     String weather,
                     int temperature,
                     String windDirection,
                     String windPower,
                     String time) {
            this.code = code;
            this.weather = weather;
            this.temperature = temperature;
            this.windDirection = windDirection;
            this.windPower = windPower;
            this.time = time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.weather);
            dest.writeInt(this.temperature);
            dest.writeString(this.windDirection);
            dest.writeString(this.windPower);
            dest.writeString(this.time);
        }

        /**
         * Reads in the order writeToParcel writes, which is also the array order.
         */
        private Info(Parcel in) {
            this.code = in.readString();
            this.weather = in.readString();
            this.temperature = in.readInt();
            this.windDirection = in.readString();
            this.windPower = in.readString();
            this.time = in.readString();
        }
    }

    public static final Creator<FwWeatherForecast> CREATOR = new Creator<FwWeatherForecast>() {
        @Override
        public FwWeatherForecast createFromParcel(Parcel source) {
            return new FwWeatherForecast(source);
        }

        @Override
        public FwWeatherForecast[] newArray(int size) {
            return new FwWeatherForecast[size];
        }
    };


    /**
     * Returns null for empty text, malformed JSON, or a missing "date", "info", "night" or "day";
     * a period whose array fails to parse is kept as null.
     */
    public static FwWeatherForecast parse(String json) {
        FwWeatherForecast ret = null;
        if (TextUtils.isEmpty(json)) {
            return ret;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            String date = jsonObj.getString("date");
            JSONObject info = jsonObj.getJSONObject("info");
            if (info != null) {
                // getString gives the array's JSON text, and Info.parse reads it back; a missing
                // key throws here, so the whole forecast becomes null.
                String nightStr = info.getString("night");
                Info nightInfo = !TextUtils.isEmpty(nightStr) ? Info.parse(nightStr) : null;
                String dayStr = info.getString("day");
                Info dayInfo = !TextUtils.isEmpty(dayStr) ? Info.parse(dayStr) : null;
                // optString gives "" when "dawn" is absent, and the empty check turns that into a
                // null period.
                String dawnStr = info.optString("dawn");
                Info dawnInfo = !TextUtils.isEmpty(dawnStr) ? Info.parse(dawnStr) : null;
                // day is passed before night to match the constructor's (date, day, night, dawn)
                // order.
                ret = new FwWeatherForecast(date, dayInfo, nightInfo, dawnInfo);
            }
        } catch (Throwable e) {
            // ignore
        }

        return ret;
    }

    private final String date;
    private final Info night;
    private final Info day;
    private final Info dawn;

    private FwWeatherForecast(String date,
                              Info day,
                              Info night,
                              Info dawn) {
        this.date = date;
        this.day = day;
        this.night = night;
        this.dawn = dawn;
    }

    /**
     * Reads night before day to follow writeToParcel, not the constructor's order.
     */
    private FwWeatherForecast(Parcel in) {
        this.date = in.readString();
        this.night = in.readParcelable(Info.class.getClassLoader());
        this.day = in.readParcelable(Info.class.getClassLoader());
        this.dawn = in.readParcelable(Info.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        // Nested periods are written with flags 0 rather than the caller's flags.
        dest.writeParcelable(this.night, 0);
        dest.writeParcelable(this.day, 0);
        dest.writeParcelable(this.dawn, 0);
    }

}
