package com.dopen.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A cloned app's statically declared receiver that its alarm PendingIntent targets. */
public class PluginAlarmReceiver extends BroadcastReceiver {
    static Intent received;

    @Override
    public void onReceive(Context context, Intent intent) {
        received = intent;
    }
}
