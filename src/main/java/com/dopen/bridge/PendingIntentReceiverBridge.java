package com.dopen.bridge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
        ComponentName component = p.intent.getComponent();
        if (component != null) {
            // Aimed at one plug-in receiver: sent under that receiver's per-user action.
            context.sendBroadcast(PluginIntent.buildComponentIntent(p.uid, component, p.intent, p.userId));
        } else {
            PluginManagerClient.getInstance().broadcastIntent(p.userId, p.intent, null,
                    p.intent.resolveTypeIfNeeded(context.getContentResolver()), null, null, 0);
        }
    }
}
