/*
 * Relays a launch: it reads the user intent wrapped in its own intent and starts it through the
 * plugin manager for the stored user, but only when it resolves to an activity. It finishes itself
 * in every case, including a missing intent or an exception, which is ignored.
 */
package com.dralerio.droidplugin.service.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PluginIntent;

public class ShortcutProxy extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent aBusy = getIntent();
        PluginIntent.UserIntent u = PluginIntent.readUserIntent(aBusy);
        if (u == null) {
            finish();
            return;
        }
        try {
            if(PluginManagerClient.getInstance().resolveActivityInfo(-2, u.intent, 0, u.userId) != null){
                PluginManagerClient.getInstance().startActivityByService(u.intent, null, u.userId, null, -1);
            }
        } catch (Exception e) {
            //Ignore
        }
        finish();
    }
}
