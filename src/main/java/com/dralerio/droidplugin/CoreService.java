/*
 * Keeps the host process in the foreground by posting a persistent notification when the service
 * is created, and hands every binding client the plugin package manager's binder. onStartCommand
 * only logs when the system restarts the service with a null intent, then defers to the base
 * class.
 */
package com.dralerio.droidplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

public class CoreService extends Service {
    private static final String logTag = CoreService.class.getSimpleName();

    public CoreService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        showForegroundNotification();
    }

    /**
     * Any failure in creating the channel or in startForeground is printed and swallowed, so
     * service creation goes on even if the service never becomes foreground.
     */
    private void showForegroundNotification() {
        try {
            // Below API 26 this bare Notification is posted as is; from API 26 it is replaced by
            // one built on a channel whose id is the class's simple name.
            Notification notification =new Notification();
            // From API 26 a foreground notification without a channel crashes the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                        logTag, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_MIN));
                notification = new Notification.Builder(this, logTag).build();
            }
            // Together these flags keep the notification from being removed by a clear-all and
            // mark it as ongoing.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            startForeground(1, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The intent is ignored; every bind returns the same binder.
        return PluginPackageManager.getServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system recreated the service after its process died, which the
        // base class's sticky return value allows.
        if(intent == null){
            Log.e(logTag, "CoreService Restarted by System.");
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
