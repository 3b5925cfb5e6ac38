package com.dralerio.droidplugin.client;

import android.net.wifi.IWifiScanner;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;

import lanrovex.WifiScannerRef;

public class WifiScannerService  extends IWifiScanner.Stub {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Messenger getMessenger() {
        Log.i("wifiscanner","getMessenger");
        return new Messenger(handler);
    }

    @Override
    public Bundle getAvailableChannels(int band, String packageName, String featureId, Bundle extras) {
        Log.i("wifiscanner","getAvailableChannels");
        Bundle extra = new Bundle();
        ArrayList<Integer> list = new ArrayList<>();
        // The list is always empty, so callers see no available channels for any band.
        extra.putIntegerArrayList(WifiScannerRef.GET_AVAILABLE_CHANNELS_EXTRA.get(), list);
        return extra;
    }

    // No scanner runs in the container: it never scans and holds no results.
    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public boolean setScanningEnabled(boolean enable, int tid, String packageName) {
        return false;
    }

    @Override
    public void registerScanListener(android.net.wifi.IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public void unregisterScanListener(android.net.wifi.IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public void startBackgroundScan(android.net.wifi.IWifiScannerListener listener, android.net.wifi.WifiScanner.ScanSettings settings,
                                    android.os.WorkSource workSource, String packageName, String featureId) {
    }

    @Override
    public void stopBackgroundScan(android.net.wifi.IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public boolean getScanResults(String packageName, String featureId) {
        return false;
    }

    @Override
    public void startScan(android.net.wifi.IWifiScannerListener listener, android.net.wifi.WifiScanner.ScanSettings settings,
                          android.os.WorkSource workSource, String packageName, String featureId) {
    }

    @Override
    public void stopScan(android.net.wifi.IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public java.util.List<android.net.wifi.ScanResult> getSingleScanResults(String packageName, String featureId) {
        return new ArrayList<>();
    }

    @Override
    public void getCachedScanData(String packageName, String featureId, android.net.wifi.IScanDataListener listener) {
    }

    @Override
    public void startPnoScan(android.net.wifi.IWifiScannerListener listener, android.net.wifi.WifiScanner.ScanSettings settings,
                             android.net.wifi.WifiScanner.PnoSettings pnoSettings, String packageName, String featureId) {
    }

    @Override
    public void stopPnoScan(android.net.wifi.IWifiScannerListener listener, String packageName, String featureId) {
    }

    @Override
    public void enableVerboseLogging(boolean enabled) {
    }
}
