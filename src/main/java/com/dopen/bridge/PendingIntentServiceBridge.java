package com.dopen.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PluginIntent;

/**
 * Target of the service PendingIntents a plug-in creates (PluginIntent.wrapProxyIntent type 4):
 * the plug-in's own service intent is unwrapped and started in the plug-in.
 */
public class PendingIntentServiceBridge extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PluginIntent.LaunchParams params = intent != null ? PluginIntent.unwrapIntent(intent, true) : null;
        if (params != null && params.intent != null) {
            PluginManagerClient.getInstance().startServiceByService(params.intent, params.userId);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
