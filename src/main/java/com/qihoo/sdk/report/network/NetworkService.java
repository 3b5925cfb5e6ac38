/*
 * Android service that keeps the shared UploadTimer running. onCreate registers a connectivity
 * listener and starts a thread that loads configuration, database and networks, then starts the
 * timer; when the timer stops on its own, its listener stops this service. onStartCommand handles
 * logging and immediate-upload extras and resets the timer's tick and retry counts, while
 * onDestroy marks the service destroyed, unregisters the listener and stops the timer. The
 * destroyed flag is set and checked under the service's monitor so the timer cannot start after
 * onDestroy.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.StateMonitor;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo.sdk.report.timer.UploadTimer;

public class NetworkService extends Service {

    private IBinder binder = new NetworkServiceBinder();
    /**
     * Keeps networkListener from being registered with StateMonitor twice.
     */
    private boolean networkListenerRegistered = false;
    /**
     * Volatile because the init thread and the timer's stop callback read it off the main thread.
     */
    private volatile boolean destroyed = false;
    private boolean firstStart = true;
    /**
     * Kept so an immediate upload can wait until initialization has finished.
     */
    private Thread initThread;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (!networkListenerRegistered) {
                // networkListener is set by a field initializer, so it is already non-null here
                // although declared below.
                StateMonitor.register(getApplicationContext(), networkListener);
                networkListenerRegistered = true;
            }
            ReportTask r = new ReportTask(false) {
                @Override
                public void doTask() {
                    try {
                        SdkConfig.init(NetworkService.this.getApplicationContext());
                        SdkConfig.load(NetworkService.this.getApplicationContext());
                        if (!ReportDatabase.isInitialized()) {
                            ReportDatabase.init(NetworkService.this.getApplicationContext());
                        }
                        if (!NetworkReporter.hasNetworks()) {
                            NetworkReporter.initNetworks(NetworkService.this.getApplicationContext());
                        }
                        UploadTimer.getInstance(NetworkService.this.getApplicationContext()).setStopListener(new UploadTimer.StopListener() {
                            @Override
                            public void onStopped() {
                                // While onDestroy runs, the timer is stopped by onDestroy itself,
                                // so stopSelf is skipped.
                                if (!destroyed) {
                                    stopSelf();
                                }
                            }
                        });
                        long minInterval = SdkConfig.getMinInterval(NetworkService.this);
                        // Same lock as onDestroy: either the timer starts before destroyed is set
                        // and onDestroy then stops it, or it is not started at all.
                        synchronized (NetworkService.this) {
                            if (!destroyed) {
                                UploadTimer.getInstance(NetworkService.this.getApplicationContext()).start(minInterval);
                            }
                        }
                    } catch (Throwable t) {
                        Utils.logError("NetworkService", "", t);
                    }
                }
            };
            Thread t = new Thread(r, "ns");
            initThread = t;
            t.start();
        } catch (Throwable t) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Utils.log("NetworkService", "onStartCommand:isDestroy=" + destroyed + ",isFirst=" + firstStart);
            if (intent != null) {
                if (intent.hasExtra("EnableLogging")) {
                    QHStatAgent.setLoggingEnabled(intent.getBooleanExtra("EnableLogging", false));
                }
                // An "immediately" extra uploads without waiting for the timer tick, once the setup
                // started in onCreate is done; the timer ignores it if an upload is in flight.
                if (intent.hasExtra("immediately")) {
                    Utils.log("NetworkService", "immediately");
                    final Thread init = initThread;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (init != null) {
                                    init.join();
                                }
                            } catch (InterruptedException e) {
                            }
                            UploadTimer.getInstance(NetworkService.this.getApplicationContext()).triggerUpload();
                        }
                    }).start();
                }
            }
            // Each start command clears the destroyed flag and, through reset, gives the timer a
            // fresh tick budget.
            firstStart = false;
            destroyed = false;
            UploadTimer.getInstance(this.getApplicationContext()).reset();
        } catch (Throwable t) {
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            Utils.log("NetworkService", "onDestroy");
            synchronized (this) {
                destroyed = true;
            }
            firstStart = true;
            // Must be the same listener instance that onCreate registered.
            StateMonitor.unregister(getApplicationContext(), networkListener);
            UploadTimer.getInstance(this.getApplicationContext()).stop();
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    /**
     * Restarts the timer on a connectivity change; start does nothing while the timer is already
     * running.
     */
    private StateMonitor.Listener networkListener = new StateMonitor.Listener() {
        @Override
        public void onConnectivityChanged(boolean isWifi, int networkType) {
            try {
                Utils.log("NetworkService", "当前网络名称：" + networkType);
                long minInterval = SdkConfig.getMinInterval(NetworkService.this);
                UploadTimer.getInstance(NetworkService.this).start(minInterval);
            } catch (Throwable t) {
                Utils.logError("NetworkService", "onConnectivityChanged", t);
            }
        }

        @Override
        public void onForeground(boolean isWifi, int networkType) {
        }

        @Override
        public void onBackground(boolean isWifi, int networkType) {
        }
    };

    /**
     * Empty binder returned from onBind; it offers clients no methods.
     */
    public class NetworkServiceBinder extends Binder {
    }
}
