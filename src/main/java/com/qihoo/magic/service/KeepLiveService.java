package com.qihoo.magic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive daemon service of the :CoreService process (AppConfig.appId): KeepAliveManager
 * starts it with the extra "path_code" telling what woke it; it asks to be restarted when killed.
 */
public class KeepLiveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
