package com.qihoo360.chargescreensdk.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The "area" of a weather answer: the place the weather is for.
 */
public class FwWeatherArea implements Parcelable {
    public static final Creator<FwWeatherArea> CREATOR = new Creator<FwWeatherArea>() {
        @Override
        public FwWeatherArea createFromParcel(Parcel source) {
            return new FwWeatherArea(source);
        }

        @Override
        public FwWeatherArea[] newArray(int size) {
            return new FwWeatherArea[size];
        }
    };

    /**
     * Returns null for empty or malformed input or a missing name.
     */
    public static FwWeatherArea parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            return new FwWeatherArea(obj.getString("name"));
        } catch (Throwable e) {
            return null;
        }
    }

    private final String name;

    private FwWeatherArea(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    private FwWeatherArea(Parcel in) {
        this.name = in.readString();
    }
}
