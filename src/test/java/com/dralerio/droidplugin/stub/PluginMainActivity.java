package com.dralerio.droidplugin.stub;

import android.app.Activity;
import android.content.Intent;

/** A plug-in's launcher activity; it keeps the last new intent handed to it. */
public class PluginMainActivity extends Activity {
    public Intent newIntent;

    @Override
    protected void onNewIntent(Intent intent) {
        newIntent = intent;
    }
}
