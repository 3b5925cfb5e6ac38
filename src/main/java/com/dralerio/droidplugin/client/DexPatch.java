package com.dralerio.droidplugin.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in's dex patch as the manager answers getDexPatch. No caller reads a field of it, so it carries none.
 */
public class DexPatch implements Parcelable {

    public DexPatch() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DexPatch> CREATOR = new Creator<DexPatch>() {
        @Override
        public DexPatch createFromParcel(Parcel in) {
            return new DexPatch();
        }

        @Override
        public DexPatch[] newArray(int size) {
            return new DexPatch[size];
        }
    };
}
