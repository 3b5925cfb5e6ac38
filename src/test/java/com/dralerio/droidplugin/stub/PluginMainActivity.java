package com.dralerio.droidplugin.stub;

import android.app.Activity;

/** A plug-in's launcher activity. */
public class PluginMainActivity extends Activity {
}
