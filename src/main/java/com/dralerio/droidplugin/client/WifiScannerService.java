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
    public Bundle getAvailableChannels(int band) {
        Log.i("wifiscanner","getAvailableChannels");
        Bundle extra = new Bundle();
        ArrayList<Integer> list = new ArrayList<>();
        // The list is always empty, so callers see no available channels for any band.
        extra.putIntegerArrayList(WifiScannerRef.GET_AVAILABLE_CHANNELS_EXTRA.get(), list);
        return extra;
    }
}
