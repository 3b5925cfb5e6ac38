/*
 * Carries a set of device, SIM and Wi-Fi identity strings for one package across processes as a
 * Parcelable. The ten fields travel as strings in one fixed order, so writeToParcel and the Parcel
 * constructor must always change together. Any field may be null, since writeString and readString
 * carry null through.
 */
package com.dralerio.droidplugin.client;

import android.os.Parcel;
import android.os.Parcelable;

public class DockerDeviceInfo  implements Parcelable {

    public String packageName;
    public String manufacture;
    public String model;
    public String deviceId;
    public String androidId;
    public String serialNo;

    public String simIMSI;
    public String simICCID;
    public String wifiSSID;
    public String wifiMac;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads the same sequence, so a
        // reordered or inserted field shifts every value after it.
        dest.writeString(this.packageName);
        dest.writeString(this.manufacture);
        dest.writeString(this.model);
        dest.writeString(this.deviceId);
        dest.writeString(this.androidId);
        dest.writeString(this.serialNo);
        dest.writeString(this.simIMSI);
        dest.writeString(this.simICCID);
        dest.writeString(this.wifiSSID);
        dest.writeString(this.wifiMac);
    }

    public DockerDeviceInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public DockerDeviceInfo(Parcel in) {
        this.packageName = in.readString();
        this.manufacture = in.readString();
        this.model = in.readString();
        this.deviceId = in.readString();
        this.androidId = in.readString();
        this.serialNo = in.readString();
        this.simIMSI = in.readString();
        this.simICCID = in.readString();
        this.wifiSSID = in.readString();
        this.wifiMac = in.readString();
    }

    /**
     * Lets a Parcel or Intent extras rebuild instances; the Parcelable contract requires the name
     * CREATOR.
     */
    public static final Parcelable.Creator<DockerDeviceInfo> CREATOR = new Parcelable.Creator<DockerDeviceInfo>() {
        @Override
        public DockerDeviceInfo createFromParcel(Parcel source) {
            return new DockerDeviceInfo(source);
        }

        @Override
        public DockerDeviceInfo[] newArray(int size) {
            return new DockerDeviceInfo[size];
        }
    };
}
