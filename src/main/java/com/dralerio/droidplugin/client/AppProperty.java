package com.dralerio.droidplugin.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in's properties as the manager answers getAppProperty. No caller reads a field of it, so it carries none.
 */
public class AppProperty implements Parcelable {

    public AppProperty() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AppProperty> CREATOR = new Creator<AppProperty>() {
        @Override
        public AppProperty createFromParcel(Parcel in) {
            return new AppProperty();
        }

        @Override
        public AppProperty[] newArray(int size) {
            return new AppProperty[size];
        }
    };
}
