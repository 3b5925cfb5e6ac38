package com.dopen.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PluginIntent;

/**
 * Target of the activity PendingIntents a plug-in creates (PluginIntent.wrapProxyIntent type 2):
 * when the PendingIntent fires, the plug-in's own intent is unwrapped and started in the plug-in.
 */
public class PendingIntentActivityBridge extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginIntent.LaunchParams params = PluginIntent.unwrapIntent(getIntent(), true);
        if (params != null && params.intent != null) {
            PluginManagerClient.getInstance().startActivityByService(getPackageName(), params.creator, params.intent, params.userId);
        }
        finish();
    }
}
