/*
 * Parses a weather report from JSON into an immutable FwWeather and carries it as a Parcelable.
 * The nested aqi and area values go to FwAQI.parse and FwWeatherArea.parse, and each element of
 * the "weather" array goes to FwWeatherForecast.parse. parse never sets alert, but it is still
 * parcelled. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.qihoo360.chargescreensdk.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FwWeather implements Parcelable {

    private final static String TAG = FwWeather.class.getSimpleName();

    public static final Creator<FwWeather> CREATOR = new Creator<FwWeather>() {
        @Override
        public FwWeather createFromParcel(Parcel source) {
            return new FwWeather(source);
        }

        @Override
        public FwWeather[] newArray(int size) {
            return new FwWeather[size];
        }
    };

    /**
     * Returns null for empty text, malformed JSON, any missing required key, or a missing
     * "weather" array, since every exception is swallowed.
     */
    public static FwWeather parse(String json) {
        FwWeather fw = null;

        if (TextUtils.isEmpty(json)) {
            return fw;
        }

        try {
            JSONObject obj = new JSONObject(json);
            // The value's text goes to FwAQI.parse, which returns null rather than throwing, so a
            // bad aqi block only drops the AQI; a missing "aqi" key still fails the whole report.
            String aqiStr = obj.getString("aqi");
            FwAQI aqi = FwAQI.parse(aqiStr);
            // Levels must lie within 1..6; a level of 7, for example, keeps the report but drops
            // its AQI.
            if (aqi != null && (aqi.getLevel() < 1 || aqi.getLevel() > 6)) {
                aqi = null;
            }
            String area = obj.getString("area");
            FwWeatherArea weatherArea = FwWeatherArea.parse(area);
            // optJSONArray gives null when "weather" is missing or not an array, which leaves the
            // result null.
            JSONArray forecastArr = obj.optJSONArray("weather");
            if (forecastArr != null) {
                int size = forecastArr.length();
                FwWeatherForecast[] forecasts = new FwWeatherForecast[size];
                for (int i = 0; i < size; i++) {
                    String forecastJson = forecastArr.getString(i);
                    // A forecast that fails to parse becomes a null element, so the array length
                    // still matches the JSON.
                    FwWeatherForecast fc = FwWeatherForecast.parse(forecastJson);
                    forecasts[i] = fc;
                }
                // Arguments follow the constructor's order, with direct before temperature and
                // alert passed as null.
                fw = new FwWeather(obj.getString("pubTime"),
                        obj.getString("direct"),
                        null,
                        obj.getString("temperature"),
                        obj.getString("info"),
                        obj.getString("img"),
                        obj.getString("windspeed"),
                        weatherArea,
                        obj.getString("humidity"),
                        obj.getString("power"),
                        obj.getString("feelslike_c"),
                        aqi,
                        forecasts);
            }
        } catch (Throwable e) {
            // ignore
        }

        return fw;
    }

    private final String pubTime;
    private final String temperature;
    private final String direct;
    private final FwAlert alert;
    private final String info;
    private final String img;
    private final String windSpeed;
    private final FwWeatherArea area;
    private final String humidity;
    private final String power;
    private final String feelsLike;
    private final FwAQI aqi;
    private final FwWeatherForecast[] forecasts;

    private FwWeather(String pubTime,
                      String direct,
                      FwAlert alert,
                      String temperature,
                      String info,
                      String img,
                      String windspeed,
                      FwWeatherArea area,
                      String humidity,
                      String power,
                      String feelslike_c,
                      FwAQI aqi,
                      FwWeatherForecast[] forecasts) {
        this.pubTime = pubTime;
        this.direct = direct;
        this.alert = alert;
        this.temperature = temperature;
        this.info = info;
        this.img = img;
        this.windSpeed = windspeed;
        this.area = area;
        this.humidity = humidity;
        this.power = power;
        this.feelsLike = feelslike_c;
        this.aqi = aqi;
        this.forecasts = forecasts;
    }

    public FwAQI getAqi() {
        return aqi;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getInfo() {
        return info;
    }

    public String getTemperature() {
        return temperature;
    }

    public FwWeatherArea getArea() {
        return area;
    }

    public String getAreaName() {
        // Returns "" rather than null when there is no area or no name.
        return area != null && area.getName() != null ? area.getName() : "";
    }

    public String getImg() {
        return img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The AQI goes first; the Parcel constructor reads it first, so both sides must change
        // together.
        dest.writeParcelable(this.aqi, flags);
        dest.writeString(this.pubTime);
        dest.writeString(this.direct);
        dest.writeParcelable(this.alert, flags);
        dest.writeString(this.temperature);
        dest.writeString(this.info);
        dest.writeString(this.img);
        dest.writeString(this.windSpeed);
        dest.writeParcelable(this.area, flags);
        dest.writeString(this.humidity);
        dest.writeString(this.power);
        dest.writeString(this.feelsLike);
        // Forecasts go last as a Parcelable array, and null elements may be among them.
        dest.writeParcelableArray(this.forecasts, flags);
    }

    private FwWeather(Parcel in) {
        this.aqi = in.readParcelable(FwAQI.class.getClassLoader());
        this.pubTime = in.readString();
        this.direct = in.readString();
        this.alert = in.readParcelable(FwAlert.class.getClassLoader());
        this.temperature = in.readString();
        this.info = in.readString();
        this.img = in.readString();
        this.windSpeed = in.readString();
        this.area = in.readParcelable(FwWeatherArea.class.getClassLoader());
        this.humidity = in.readString();
        this.power = in.readString();
        this.feelsLike = in.readString();
        // readParcelableArray returns a Parcelable[], so copy into a typed array
        Parcelable[] forecastArr = in.readParcelableArray(FwWeatherForecast.class.getClassLoader());
        if (forecastArr != null) {
            this.forecasts = new FwWeatherForecast[forecastArr.length];
            System.arraycopy(forecastArr, 0, this.forecasts, 0, forecastArr.length);
        } else {
            this.forecasts = null;
        }
    }
}
