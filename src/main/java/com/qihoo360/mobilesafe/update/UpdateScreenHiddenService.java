package com.qihoo360.mobilesafe.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the update screen is hidden during an update; running is true for as long as it runs, and
 * the update checks stay off meanwhile.
 */
public class UpdateScreenHiddenService extends Service {
    public static volatile boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
