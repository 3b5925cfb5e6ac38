package com.dralerio.droidplugin.stub;

import android.app.Activity;
import android.content.Intent;

/** A plug-in's launcher activity; it keeps the last new intent and result handed to it. */
public class PluginMainActivity extends Activity {
    public Intent newIntent;
    public int resultRequestCode = -1;
    public Intent resultData;

    @Override
    protected void onNewIntent(Intent intent) {
        newIntent = intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultRequestCode = requestCode;
        resultData = data;
    }
}
