/*
 * Runs download tasks requested through start intents and stops itself once the downloader goes
 * idle. onCreate creates the downloader, initializes the shared Engine and schedules the first
 * idle check. Each start command turns the intent extras into a task event, and onDestroy
 * uninitializes the engine and stops the downloader. ServiceHandler re-posts message 1 every 30
 * seconds until the downloader reports idle.
 */
package com.qihoo360.mobilesafe.charge.plugin.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import unnamed.NetworkDownloadMonitor;
import unnamed.DownloadInfo;
import unnamed.Engine;
import unnamed.StorageUtils2;

public class DownloadService extends Service {
    private NetworkDownloadMonitor downloader;
    private final ServiceHandler handler = new ServiceHandler(this);

    /**
     * Holds the service only through a WeakReference; if the service has been collected, messages
     * are dropped.
     */
    static class ServiceHandler extends Handler {
        final WeakReference<DownloadService> serviceRef;

        public ServiceHandler(DownloadService activity) {
            serviceRef = new WeakReference<DownloadService>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService activity = serviceRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // A null downloader counts as busy. For example, a download still running at
                    // 30 s is checked again at 60 s.
                    if (activity.downloader != null && activity.downloader.isIdle()) {
                        activity.stopSelf();
                    } else {
                        this.sendEmptyMessageDelayed(1, 30 * 1000);
                    }
                    break;
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new NetworkDownloadMonitor(this);
        Engine.getEngineInstance().init(StorageUtils2.getSdcardDownloadDir(), true, "6.2.3", this);
        handler.sendEmptyMessageDelayed(1, 30 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures in uninit are ignored so the downloader is still stopped.
        try {
            Engine.getEngineInstance().uninit();
        } catch (Exception e) {
            // ignore
        }
        if (downloader != null) {
            downloader.stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 响应Service消息
     */
    private void handleIntent(final Intent intent) {
        // The platform can pass a null intent when restarting the service; it is ignored here.
        if (null == intent) {
            return;
        }

        try {
            // 获取下载请求的具体信息
            final int type = intent.getIntExtra("news_download_service_type_tag", 0);
            final String id = intent.getStringExtra("news_download_service_id_tag");
            final String jsonInfo = intent.getStringExtra("news_download_service_args_tag");
            // A task event is sent only when type is positive and both the id and JSON extras are
            // non-empty; a missing type defaults to 0 and is skipped.
            if (type > 0 && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(jsonInfo)) {
                DownloadInfo info = DownloadInfo.fromJsonString(jsonInfo);
                downloader.onTaskEvent(type, id, info);
            }

            // Runs on every non-null start, even when no task was parsed.
            downloader.onConnectionChanged();
        } catch (Throwable e) {
            Log.e("MyDownloadService", "" + e.toString());
        }
    }
}
