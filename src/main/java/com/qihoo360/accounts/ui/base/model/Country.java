package com.qihoo360.accounts.ui.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the phone-number picker: its name, dialing code (e.g. "+86"), the pattern its
 * numbers match and the letter group it is listed under. Made with the group key alone it is the
 * header row of that group.
 */
public class Country implements Parcelable {

    private final String mName;
    private final String mCode;
    private final String mPattern;
    private final String mKey;
    private final boolean mGroupHeader;

    public Country(String name, String code, String pattern, String key) {
        this(name, code, pattern, key, false);
    }

    public Country(String key) {
        this("", "", "", key, true);
    }

    private Country(String name, String code, String pattern, String key, boolean groupHeader) {
        mName = name;
        mCode = code;
        mPattern = pattern;
        mKey = key;
        mGroupHeader = groupHeader;
    }

    public String getCountryName() {
        return mName;
    }

    public String getCountryCode() {
        return mCode;
    }

    public String getPattern() {
        return mPattern;
    }

    public String getKey() {
        return mKey;
    }

    public boolean isGroupHeader() {
        return mGroupHeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mCode);
        dest.writeString(mPattern);
        dest.writeString(mKey);
        dest.writeInt(mGroupHeader ? 1 : 0);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
