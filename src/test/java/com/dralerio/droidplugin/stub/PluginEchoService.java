package com.dralerio.droidplugin.stub;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/** A plug-in's own service (its class stands on the test class path, its APK is built by aapt). */
public class PluginEchoService extends Service {
    /** Answers a call with the int it was sent. */
    static final Binder BINDER = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeInt(data.readInt());
            return true;
        }
    };
    static boolean created;
    static boolean destroyed;
    static Intent started;

    @Override
    public void onCreate() {
        created = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = intent;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
