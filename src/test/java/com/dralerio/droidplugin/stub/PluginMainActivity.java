package com.dralerio.droidplugin.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/** A plug-in's launcher activity; it keeps the last new intent handed to it. */
public class PluginMainActivity extends Activity {
    /** A plug-in's Application; it notes that its onCreate ran. */
    public static class App extends Application {
        boolean created;

        @Override
        public void onCreate() {
            super.onCreate();
            created = true;
        }
    }

    public Intent newIntent;
    /** Its Application had run onCreate when this activity was created. */
    public boolean createdAfterItsApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdAfterItsApplication = getApplication() instanceof App && ((App) getApplication()).created;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        newIntent = intent;
    }
}
