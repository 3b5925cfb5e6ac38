package com.qihoo360.mobilesafe.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the update screen is hidden during an update; a is true for as long as it runs, and
 * the update checks stay off meanwhile.
 */
public class UpdateScreenHiddenService extends Service {
    public static volatile boolean a = false;

    @Override
    public void onCreate() {
        super.onCreate();
        a = true;
    }

    @Override
    public void onDestroy() {
        a = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
