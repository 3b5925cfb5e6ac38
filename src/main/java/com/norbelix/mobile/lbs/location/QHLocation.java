/*
 * Extends the Android Location with an SDK result type, a coordinate-system tag, an optional
 * reverse-geocoded address and a source code. It is Parcelable: writeToParcel appends the extra
 * fields after the base Location data, and CREATOR reads them back in that same order.
 * InnLooperThread.wgs84ToGcj02 rewrites its coordinates and sets the coordinate type to "GCJ02".
 */
package com.norbelix.mobile.lbs.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LocUtil;

/**
 * 由SDK返回的地理信息，包含经纬度，精度半径，定位方式等信息。
 *
 */
public final class QHLocation extends Location implements Parcelable {
    /**
     * Defaults to 0; isGpsFix treats the value 1 as a fix only together with the GPS provider.
     */
    private int locType = 0;
    private LocAddress address;
    /**
     * Empty until something tags the coordinates, for example wgs84ToGcj02 setting "GCJ02".
     */
    private String coordType = "";
    private int source;
    
    public QHLocation(String provider) {
        super(provider);
    }

    /**
     * 获取SDK定位结果类型
     */
    public final int getLocType() {
        return locType;
    }

    /**
     * 设置SDK定位结果类型
     */
    public final void setLocType(int mLocType) {
        this.locType = mLocType;
    }

    public final boolean isGpsFix() {
        // Both conditions are required: type 1 from the network provider, or any other type from
        // GPS, gives false.
        return getLocType() == 1 && LocationManager.GPS_PROVIDER.equals(getProvider());
    }

    /**
     * 设置定位来源。
     */
    public final void setSource(int source) {
        this.source = source;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        try {
            // Write order is base Location, then int type, string coordType, serializable address;
            // readFromParcel must consume exactly this sequence.
            super.writeToParcel(dest, flags);
            dest.writeInt(locType);
            dest.writeString(coordType);
            dest.writeSerializable(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<QHLocation> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new QHLocation[size];
        }

        private QHLocation readFromParcel(Parcel source) {
            QHLocation loc = null;
            try {
                // Location.CREATOR consumes the base part of the parcel, leaving the read position
                // at the extra fields.
                Location location = Location.CREATOR.createFromParcel(source);
                int locType = source.readInt();
                loc = new QHLocation(location.getProvider());
                loc.setLocType(locType);
                loc.setCoordType(source.readString());
                loc.setAddress((LocAddress) source.readSerializable());
                // set copies the base Location fields (coordinates, time, accuracy and so on) into
                // the new instance; the subclass fields set just before are kept.
                loc.set(location);
            } catch (Exception e) {
                e.printStackTrace();
                // Any read failure yields null instead of a half-filled location.
                loc = null;
            }
            return loc;
        }
    };

    /**
     * 计算两点间距离。
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // With a one-element array only the distance is written, in meters as a float, then
        // widened to double on return.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    @SuppressLint("NewApi")
    public final void updateTime() {
        setTime(System.currentTimeMillis());
        int mSdkVer = Build.VERSION.SDK_INT;
        // setElapsedRealtimeNanos exists only from API 17 on, hence the version check and the
        // NewApi suppression.
        if (mSdkVer >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                setElapsedRealtimeNanos(LocUtil.elapsedRealtimeNanos());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public final String toString() {
        return "(" + super.toString() + "): speed=" + getSpeed() + ",accuracy=" + getAccuracy() + ",lat="
                + getLatitude() + ",lng=" + getLongitude() + ",type=" + getLocType() + ",time=" + getTime();
    }

    /**
     * 获取反地理编码结果
     */

    public final LocAddress getAddress() {
        return this.address;
    }

    public final void setAddress(LocAddress qhAddress) {
        this.address = qhAddress;
    }

    public final boolean hasAddress() {
        return this.address != null;
    }

    /**
     * 获取坐标系类型，默认为空字符串。
     */
    public final String getCoordType() {
        return coordType;
    }

    /**
     * 设置坐标系类型，使用setter时请注意与当前的经纬度保持一致。
     */
    public final void setCoordType(String coordType) {
        this.coordType = coordType;
    }
}
