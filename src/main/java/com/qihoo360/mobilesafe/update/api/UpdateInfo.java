package com.qihoo360.mobilesafe.update.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One entry of an update answer: the app itself or a config file. The short field names are the
 * ones the callers read.
 */
public class UpdateInfo implements Parcelable {
    /** Download address. */
    public String a;
    /** Package or file name. */
    public String b;
    /** Patch size. */
    public long d;
    /** Patch md5. */
    public String e;
    /** Size. */
    public long h;
    /** Md5. */
    public String i;
    /** Version. */
    public String k;
    /** Force flag. */
    public int m;
    /** Description. */
    public String n;
    /** Local path the file is (or will be) stored at. */
    public String o;
    /** Status: negative entries are not offered; -1 asks for a full download. */
    public int q;

    public UpdateInfo() {
    }

    public static UpdateInfo fromJson(JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        info.a = json.optString("url", null);
        info.b = json.optString("name", null);
        info.d = json.optLong("patch_size");
        info.e = json.optString("patch_md5", null);
        info.h = json.optLong("size");
        info.i = json.optString("md5", null);
        info.k = json.optString("version", null);
        info.m = json.optInt("force");
        info.n = json.optString("desc", null);
        info.q = json.optInt("status");
        return info;
    }

    protected UpdateInfo(Parcel in) {
        a = in.readString();
        b = in.readString();
        d = in.readLong();
        e = in.readString();
        h = in.readLong();
        i = in.readString();
        k = in.readString();
        m = in.readInt();
        n = in.readString();
        o = in.readString();
        q = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeLong(d);
        dest.writeString(e);
        dest.writeLong(h);
        dest.writeString(i);
        dest.writeString(k);
        dest.writeInt(m);
        dest.writeString(n);
        dest.writeString(o);
        dest.writeInt(q);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
