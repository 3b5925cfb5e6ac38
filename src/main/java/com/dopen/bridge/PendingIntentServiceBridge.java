package com.dopen.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PluginIntent;

/**
 * Target of a plug-in's service PendingIntent as the host issues it (PluginIntent.wrapProxyIntent,
 * type 4): unwraps the plug-in's intent and starts the plug-in service through the plug-in
 * manager.
 */
public class PendingIntentServiceBridge extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PluginIntent.LaunchParams p = intent != null ? PluginIntent.unwrapIntent(intent, false) : null;
        if (p != null) {
            PluginManagerClient.getInstance().startServiceByService(p.intent, p.userId);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
