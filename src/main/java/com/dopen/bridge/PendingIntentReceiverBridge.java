package com.dopen.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PluginIntent;

/**
 * Target of a plug-in's broadcast PendingIntent as the host issues it (PluginIntent.wrapProxyIntent):
 * unwraps the plug-in's intent and broadcasts it to the plug-ins through the plug-in manager.
 */
public class PendingIntentReceiverBridge extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PluginIntent.LaunchParams p = PluginIntent.unwrapIntent(intent, false);
        if (p == null) {
            return;
        }
        // Through the core, which starts the clone's process for a static receiver that has none.
        PluginManagerClient.getInstance().broadcastIntent(p.userId, p.intent, null,
                p.intent.resolveTypeIfNeeded(context.getContentResolver()), null, null, 0);
    }
}
