/*
 * Immutable air-quality reading (index, level and quality text) built from a JSON object and
 * passed between components as a Parcelable. The parse side and the parcel side must keep aqi,
 * level and quality in the same order.
 */
package com.qihoo360.chargescreensdk.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class FwAQI implements Parcelable {
    public static final Creator<FwAQI> CREATOR = new Creator<FwAQI>() {
        @Override
        public FwAQI createFromParcel(Parcel source) {
            return new FwAQI(source);
        }

        @Override
        public FwAQI[] newArray(int size) {
            return new FwAQI[size];
        }
    };
    /**
     * Returns null for empty text, malformed JSON, a missing key, or an aqi or level of zero or
     * below; quality is read only after those checks pass.
     */
    public static FwAQI parse(String json) {
        FwAQI ret = null;
        if (TextUtils.isEmpty(json)) {
            return ret;
        }

        try {
            JSONObject obj = new JSONObject(json);
            int aqi = obj.getInt("aqi");
            int level = obj.getInt("level");
            if (aqi > 0 && level > 0) {
                ret = new FwAQI(aqi, level, obj.getString("quality"));
            }

        } catch (Throwable e) {
            // ignore
        }

        return ret;
    }
    private final int aqi;
    private final int level;
    private final String quality;

    private FwAQI(int aqi, int level, String quality) {
        this.aqi = aqi;
        this.level = level;
        this.quality = quality;
    }

    public int getAqi() {
        return aqi;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.aqi);
        dest.writeInt(this.level);
        dest.writeString(this.quality);
    }

    /**
     * Reads in the exact order writeToParcel writes: aqi, level, quality.
     */
    private FwAQI(Parcel in) {
        this.aqi = in.readInt();
        this.level = in.readInt();
        this.quality = in.readString();
    }

}
