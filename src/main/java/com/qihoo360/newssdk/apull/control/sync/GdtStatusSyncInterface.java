package com.qihoo360.newssdk.apull.control.sync;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;

/**
 * Listeners of GDT ad status changes (GdtStatusManager).
 */
public interface GdtStatusSyncInterface {
    void onADStatusChanged(NativeADDataRef adData);

    void onADError(NativeADDataRef adData, int error);
}
