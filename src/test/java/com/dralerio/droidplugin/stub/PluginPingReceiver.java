package com.dralerio.droidplugin.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A plug-in's statically declared receiver. */
public class PluginPingReceiver extends BroadcastReceiver {
    static Intent received;

    @Override
    public void onReceive(Context context, Intent intent) {
        received = intent;
    }
}
