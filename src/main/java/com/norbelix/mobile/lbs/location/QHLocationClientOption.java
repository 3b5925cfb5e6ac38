/*
 * A Serializable set of location request settings with defaults. These are Battery_Saving mode, a
 * 6000 ms interval, a 10 m minimum distance, GPS on, offline location on, satellite count off, a
 * 6000 ms timeout, no address and no WGS84. The interval uses the sentinel -1 to mean disabled,
 * which setInterval stores and isIntervalMode tests. setScanSpan and getScanSpan are deprecated
 * int wrappers over the same long interval.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;

/**
 * 定位参数设置，定位SDK返回的定位结果受多个参数的影响，建议使用默认的定位参数即可。
 */
public final class QHLocationClientOption implements Serializable {
    /**
     * A fixed UID keeps serialized options compatible across builds with the same fields.
     */
    private static final long serialVersionUID = 483483613012903836L;
    /**
     * 定位模式
     */
    public enum LocationMode {
        /**
         * 高精度模式
         */
        Hight_Accuracy,
        /**
         * 省电模式
         */
        Battery_Saving,
        /**
         * 仅用设备模式
         */
        @Deprecated
        Device_Sensors,//仅用设备
        
        /**
         * 融合模式
         */
        @Deprecated
        Fused, //融合模式
    }
    
    /**
     * Sentinel stored in interval when interval mode is turned off; no valid interval can equal it
     * because setInterval clamps positives to at least 1000.
     */
    private static int noInterval = -1;

    /**
     * Device_Sensors and Fused are deprecated, so only Hight_Accuracy and Battery_Saving are
     * current choices.
     */
    private LocationMode locationMode = LocationMode.Battery_Saving;
    private long interval = 6000; //6s
    private float minDistance = 10; //10m
    private boolean openGps = true;
    private boolean offlineLocationEnable = true;
    private boolean gpsSatellitesEnable = false;
    private int timeout = 6000; // 默认6s
    private boolean needAddress = false;
    private boolean allowWgs84 = false;

    public final String setCoorType(String coorType) {
        return "";
    }

    public final boolean isOpenGps() {
        return openGps;
    }
    
    public final void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
    
    public final boolean isIntervalMode() {
        // True for any positive interval, false only after setInterval was given zero or a
        // negative value.
        return interval != noInterval;
    }
    
    /**
     * 设置定位间隔时间。最小为1000ms，默认为6000ms。如果设置小于等于0的数据，则禁用定位间隔。
     */
    public final void setInterval(long interval) {
        // Examples: 0 or -5 become -1 (disabled), 500 is raised to 1000, and 3000 is kept as 3000.
        if (interval <= 0) {
            this.interval = noInterval;
        } else {
            this.interval = interval;
            if (this.interval < 1000) {
                this.interval = 1000;
            }
        }
    }
    
    /**
     * 设置发起定位请求的间隔，int类型，单位ms
     * @param span 单位 ms
     */
    @Deprecated
    public final void setScanSpan(int span) {
        // The int is widened and goes through the same clamping, so setScanSpan(200) stores 1000.
        setInterval(span);
    }
    
    /**
     * 获取定位间隔时间，单位毫秒
     * @return scanSpan
     */
    @Deprecated
    public final int getScanSpan() {
        // Returns -1 when interval mode is disabled, since the sentinel passes through the cast.
        return (int)getInterval();
    }
    
    public final long getInterval() {
        return interval;
    }
    
    /**
     * 设置定位模式
     */
    public final void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
    
    public final LocationMode getLocationMode() {
        return locationMode;
    }

    public final float getMinDistance() {
        return minDistance;
    }

    /**
     * 设置最小距离。
     * @param distance 单位 M
     */
    public final void setMinDistance(float distance) {
        // Stored as given, with no clamping or sentinel, unlike setInterval.
        this.minDistance = distance;
    }
    
    /**
     * 设置是否开启离线定位功能。
     */
    public final void setOfflineLocationEnable(boolean enable) {
        this.offlineLocationEnable = enable;
    }

    /**
     * 是否开启离线定位功能。
     */
    public final boolean isOfflineLocationEnable() {
        return offlineLocationEnable;
    }

    /**
     * 设置超时时间，默认为6000毫秒。
     */
    public final void setTimeout(int timoutms) {
        // Also stored as given, without a lower bound, so zero or negative values reach whatever
        // reads getTimeout.
        this.timeout = timoutms;
    }

    /**
     * 超时时间
     */
    public final int getTimeout() {
        return timeout;
    }

    /**
     * 是否输出gps卫星个数。
     */
    public final boolean isGpsSatellitesEnable() {
        return gpsSatellitesEnable;
    }
    
    /**
     * 是否使用地址（反地理编码）信息。
     */
    public final void setNeedAddress(boolean isNeedAddress) {
        needAddress = isNeedAddress;
    }

    public final boolean getNeedAddress() {
        return needAddress;
    }

    /**
     * 设置是否输出gps卫星个数。
     */

    public final void setGpsSatellitesEnable(boolean enable) {
        this.gpsSatellitesEnable = enable;

    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("QHLocationClientOption [").append("mMode=").append(locationMode)
                .append(", mInterval=").append(interval).append(", mMinDistance=").append(minDistance)
                .append(", mUseGps=").append(openGps)
                .append(", offlineLocationEnable=").append(offlineLocationEnable)
                .append(", gpsSatellitesEnable=").append(gpsSatellitesEnable)
                .append(", timeout=").append(timeout)
                .append(",isNeedAddress=").append(needAddress)
                .append("]");
        return sb.toString();
    }

    public final boolean isAllowWgs84() {
        return allowWgs84;
    }

    /**
     * Stored as given; no other method in the class reads it.
     */
    public final void setAllowWgs84(boolean allowWgs84) {
        this.allowWgs84 = allowWgs84;
    }
}
