/*
 * Service that, each time it is created, sends one real-time report carrying the app header with
 * type 1, then stops itself. onCreate initializes configuration and starts thread "ss", which
 * loads the sender, configuration, database and networks before building the payload. A failed
 * send saves the header to the database at most once per day, tracked by the SurvivalSaveDate
 * mark. A successful send records the send date and time instead.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.common.DataSender;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.StateStore;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.db.ReportDatabase;

import org.json.JSONObject;

public class SurvivalService extends Service {

    /**
     * Binder with no methods, returned from onBind.
     */
    private IBinder binder = new SurvivalServiceBinder();

    public class SurvivalServiceBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only configuration init runs on the main thread; everything after it, including network
        // I/O, runs on thread "ss".
        try {
            SdkConfig.init(getApplicationContext());
            Utils.log("SurvivalService", "后台活跃上传服务已启动");
            // 在新的线程中
            ReportTask r = new ReportTask(true) {
                @Override
                public void doTask() {
                    try {
                        DataSender.init(getApplicationContext());
                        SdkConfig.load(getApplicationContext());

                        if (!ReportDatabase.isInitialized()) {
                            ReportDatabase.init(getApplicationContext());
                        }
                        if (!NetworkReporter.hasNetworks()) {
                            NetworkReporter.initNetworks(getApplicationContext());
                        }
                        JSONObject header = HeaderBuilder.build(getApplicationContext(), Utils.getAppKey(getApplicationContext()), false);
                        JSONObject data = new JSONObject();
                        data.put("header", header);
                        data.put("type", 1);
                        Utils.log("SurvivalService", data.toString());
                        boolean success = NetworkReporter.reportRealtime(getApplicationContext(), data);

                        if (!success) {
                            Utils.log("SurvivalService", "发送失败，加入本地缓存");
                            // The daily mark keeps repeated failed starts on one day from saving
                            // the header more than once.
                            if (!StateStore.isMarkedToday(getApplicationContext(), StateStore.Key.SurvivalSaveDate.name())) {
                                ReportDatabase.saveHeader(getApplicationContext(), header, 1L, QHStatAgent.DataUploadLevel.L5);
                                StateStore.markDate(getApplicationContext(), StateStore.Key.SurvivalSaveDate.name());
                            }
                        } else {
                            clearSendState(getApplicationContext());
                        }
                        // Stops after a normal finish; the catch below also stops it if anything
                        // throws.
                        stopSelf();
                    } catch (Throwable t) {
                        // Errors also go to QHStatAgent.onError, but only when switch 2 is on.
                        if (Utils.isSwitchOn(SdkConfig.getSwitches(getApplicationContext()), 2)) {
                            QHStatAgent.onError(getApplicationContext(), Utils.getStackTrace(t), "dcsdk");
                        }
                        Utils.logError("SurvivalService", "", t);
                        // Stopping here as well keeps the service from staying alive after a
                        // failure.
                        stopSelf();
                    }
                }
            };
            Thread t = new Thread(r, "ss");
            t.start();
        } catch (Throwable t) {
            Utils.logError("SurvivalService", "", t);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed before stopSelf, the system may recreate the service, which
        // runs onCreate and sends the report again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Marks today's date and the current time under the SurvivalSend keys after a successful send.
     */
    private static void clearSendState(Context context) {
        StateStore.markDate(context, StateStore.Key.SurvivalSendDate.name());
        StateStore.markTime(context, StateStore.Key.SurvivalSendTime.name());
    }
}
