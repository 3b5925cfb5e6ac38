package com.qihoo360.newssdk.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one NetClientAjax call, passed back through IAjaxCallBack: mResponseCode 1 means
 * success, the other codes name the failure; mResultValue is the body or the saved file's path.
 */
public class ResponseData implements Parcelable {
    public int mResponseCode;
    public String mResultValue;

    public ResponseData() {
    }

    private ResponseData(Parcel in) {
        mResponseCode = in.readInt();
        mResultValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResponseCode);
        dest.writeString(mResultValue);
    }

    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel source) {
            return new ResponseData(source);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };
}
