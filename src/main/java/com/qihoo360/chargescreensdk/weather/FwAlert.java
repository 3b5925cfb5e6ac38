package com.qihoo360.chargescreensdk.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weather alert carried by FwWeather (its text); FwWeather.parse sets none.
 */
public class FwAlert implements Parcelable {
    public static final Creator<FwAlert> CREATOR = new Creator<FwAlert>() {
        @Override
        public FwAlert createFromParcel(Parcel source) {
            return new FwAlert(source);
        }

        @Override
        public FwAlert[] newArray(int size) {
            return new FwAlert[size];
        }
    };

    private final String text;

    private FwAlert(Parcel in) {
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }
}
