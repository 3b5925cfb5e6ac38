/*
 * Carries a result code and a byte payload across a Parcel, writing the int first and the array
 * second. CREATOR reads them back in that same order, so any new field must sit at the same
 * position in both writeToParcel and createFromParcel.
 */
package com.qihoo360.chargescreensdk.protocol.cloudsafe;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestResult implements Parcelable {
    public int resultCode;
    public byte[] payload;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeByteArray(payload);
    }

    public static final Parcelable.Creator<RequestResult> CREATOR = new Parcelable.Creator<RequestResult>() {

        @Override
        public RequestResult createFromParcel(Parcel source) {
            RequestResult result = new RequestResult();
            result.resultCode = source.readInt();
            result.payload = source.createByteArray();
            return result;
        }

        @Override
        public RequestResult[] newArray(int size) {
            return new RequestResult[size];
        }
    };
}
