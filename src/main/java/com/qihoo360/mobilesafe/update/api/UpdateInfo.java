package com.qihoo360.mobilesafe.update.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One entry of an update answer: the app itself or a config file.
 */
public class UpdateInfo implements Parcelable {
    /** Download address. */
    public String url;
    /** Package or file name. */
    public String name;
    /** Patch size. */
    public long patchSize;
    /** Patch md5. */
    public String patchMd5;
    /** Size. */
    public long size;
    /** Md5. */
    public String md5;
    /** Version. */
    public String version;
    /** Force flag. */
    public int force;
    /** Description. */
    public String desc;
    /** Local path the file is (or will be) stored at. */
    public String localPath;
    /** Status: negative entries are not offered; -1 asks for a full download. */
    public int status;

    public UpdateInfo() {
    }

    public static UpdateInfo fromJson(JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        info.url = json.optString("url", null);
        info.name = json.optString("name", null);
        info.patchSize = json.optLong("patch_size");
        info.patchMd5 = json.optString("patch_md5", null);
        info.size = json.optLong("size");
        info.md5 = json.optString("md5", null);
        info.version = json.optString("version", null);
        info.force = json.optInt("force");
        info.desc = json.optString("desc", null);
        info.status = json.optInt("status");
        return info;
    }

    protected UpdateInfo(Parcel in) {
        url = in.readString();
        name = in.readString();
        patchSize = in.readLong();
        patchMd5 = in.readString();
        size = in.readLong();
        md5 = in.readString();
        version = in.readString();
        force = in.readInt();
        desc = in.readString();
        localPath = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeLong(patchSize);
        dest.writeString(patchMd5);
        dest.writeLong(size);
        dest.writeString(md5);
        dest.writeString(version);
        dest.writeInt(force);
        dest.writeString(desc);
        dest.writeString(localPath);
        dest.writeInt(status);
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
