package com.dralerio.droidplugin.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A plug-in's statically declared receiver; it counts what it gets. */
public class PluginPingReceiver extends BroadcastReceiver {
    static Intent received;
    static int count;

    @Override
    public void onReceive(Context context, Intent intent) {
        received = intent;
        count++;
    }
}
