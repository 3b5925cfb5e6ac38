package com.dopen.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanrovex.PluginIntent;

/**
 * Target of the broadcast PendingIntents a plug-in creates (PluginIntent.wrapProxyIntent, other
 * types): the plug-in's own broadcast is unwrapped and sent; one aimed at a component goes to the
 * action its static receiver is registered under (PluginIntent.buildComponentIntent).
 */
public class PendingIntentReceiverBridge extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PluginIntent.LaunchParams params = PluginIntent.unwrapIntent(intent, true);
        if (params == null || params.intent == null) {
            return;
        }
        Intent target = params.intent;
        if (target.getComponent() != null) {
            target = PluginIntent.buildComponentIntent(params.uid, target.getComponent(), target, params.userId);
        }
        context.sendBroadcast(target);
    }
}
