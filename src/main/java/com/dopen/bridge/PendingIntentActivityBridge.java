package com.dopen.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PluginIntent;

/**
 * Target of a plug-in's activity PendingIntent as the host issues it (PluginIntent.wrapProxyIntent,
 * type 2): unwraps the plug-in's intent and starts it through the plug-in manager, then finishes.
 */
public class PendingIntentActivityBridge extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginIntent.LaunchParams p = PluginIntent.unwrapIntent(getIntent(), true);
        if (p != null) {
            PluginManagerClient.getInstance().startActivityByService(p.intent, p.callerActivity, p.userId, p.options, -1);
        }
        finish();
    }
}
