/*
 * Turns download-status and notification-click events into one-shot report calls for cached
 * templates. init() puts the two static sync objects into the weakly held listener lists of
 * DownloadSatusManager and DownloadNotifySatusManager. Three events are acted on: download
 * finished, APK installed and installed-notification clicked. Each is queued, with a random delay,
 * on a lazily created LoopHandler. The handler's thread then looks up the template by download id,
 * sets the matching per-template flag, writes the template back to the cache and sends the report.
 * The flag stops a second report for the same template.
 */
package com.qihoo360.newssdk.apull.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.DownloadNotifySatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadNotifySyncInterface;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;

import java.util.Random;

public class DownloadMonitor {
    /**
     * Carries the download id as msg.obj. It dispatches on msg.what, and unknown codes are
     * ignored. The no-arg Handler constructor binds to the Looper of the thread that builds it,
     * which is the thread delivering the first event this class acts on.
     */
    static class LoopHandler extends Handler {

        public static final int MSG_ON_DOWNLOAD_FINISHED = 0; 
        public static final int MSG_ON_INSTALL_FINISHED = 1; 
        public static final int MSG_ON_INSTALLED_NOTIFY_CLICKED = 2; 

        public LoopHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_ON_DOWNLOAD_FINISHED:
                handleDownloadFinished((String)msg.obj);
                break;
            case MSG_ON_INSTALL_FINISHED:
                handleInstallFinished((String)msg.obj);
                break;
            case MSG_ON_INSTALLED_NOTIFY_CLICKED:
                handleInstalledNotifyClicked((String)msg.obj);
                break;
            }
        }
    }
    
    /**
     * Read once when the class loads, so later changes to the SDK debug setting do not affect
     * logging here.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "DownloadMonitor";

    /**
     * Kept in static final fields so they stay strongly reachable. The managers hold listeners
     * only through weak references, so without these fields the listeners could be collected and
     * silently pruned.
     */
    private static final DownloadSync downloadSync = new DownloadSync();

    private static final DownloadNotifySync downloadNotifySync = new DownloadNotifySync();
    
    /**
     * Created on first use by either sync object and shared by both, so all delayed report work
     * goes through one queue on one thread.
     */
    private static LoopHandler mHandler;
    
    /**
     * Only adds the listeners. Broadcasts reach them only after each manager's own init(Context)
     * has registered its receiver. Calling this twice adds nothing, because register skips a
     * listener that is already present.
     */
    public static void init() {
        DownloadSatusManager.register(downloadSync);
        DownloadNotifySatusManager.register(downloadNotifySync);
    }
    
    /**
     * Runs on the handler's thread. Nothing happens when the id has no cached template or the
     * template is neither a TemplateApullApp nor a TemplateApullMv.
     */
    private static void handleDownloadFinished(String downloadid) {
        if (DEBUG) {
            Log.d(TAG, "handleDownloadFinished downloadid:" + downloadid);
        }

        TemplateBase tb = TemplateCacheUtil.get(downloadid);
        if((tb != null) && (tb instanceof TemplateApullApp) && !((TemplateApullApp) tb).downloaded_reported) {
            // 上报已下载完成
            ((TemplateApullApp) tb).downloaded_reported = true;
            // The flag is set and passed to TemplateCacheUtil.refresh before the report call, so
            // the cached template already carries the guard against a second report.
            TemplateCacheUtil.refresh(tb);
            ApullReportManager.reportApullSspAppDownloaded(NewsSDK.getContext(), (TemplateApullApp)tb);
        } else if((tb != null) && (tb instanceof TemplateApullMv) && !((TemplateApullMv) tb).downloaded_reported) {
            // 上报已下载完成
            ((TemplateApullMv) tb).downloaded_reported = true;
            TemplateCacheUtil.refresh(tb);
            ApullReportManager.reportApullSspMvDownloaded(NewsSDK.getContext(), (TemplateApullMv)tb);
        }
    }

    /**
     * Same lookup and one-shot pattern as handleDownloadFinished, guarded by installed_reported.
     * That flag is independent of downloaded_reported, so the install report does not depend on
     * the download report having run.
     */
    private static void handleInstallFinished(String downloadid) {
        if (DEBUG) {
            Log.d(TAG, "handleInstallFinished downloadid:" + downloadid);
        }

        TemplateBase tb = TemplateCacheUtil.get(downloadid);
        if((tb != null) && (tb instanceof TemplateApullApp) && !((TemplateApullApp) tb).installed_reported) {
            // 上报已安装
            ((TemplateApullApp) tb).installed_reported = true;
            TemplateCacheUtil.refresh(tb);
            ApullReportManager.reportApullSspAppInstalled(NewsSDK.getContext(), (TemplateApullApp) tb);
        } else if((tb != null) && (tb instanceof TemplateApullMv) && !((TemplateApullMv) tb).installed_reported) {
            // 上报已安装
            ((TemplateApullMv) tb).installed_reported = true;
            TemplateCacheUtil.refresh(tb);
            ApullReportManager.reportApullSspMvInstalled(NewsSDK.getContext(), (TemplateApullMv) tb);
        }
    }

    /**
     * Same pattern, guarded by notify_opened_reported. Only installed-notification clicks arrive
     * here, because DownloadNotifySync does nothing for downloaded-notification clicks.
     */
    private static void handleInstalledNotifyClicked(String downloadid) {
        if (DEBUG) {
            Log.d(TAG, "handleInstalledNotifyClicked downloadid:" + downloadid);
        }

        TemplateBase tb = TemplateCacheUtil.get(downloadid);
        if((tb != null) && (tb instanceof TemplateApullApp) && !((TemplateApullApp) tb).notify_opened_reported) {
            ((TemplateApullApp) tb).notify_opened_reported = true;
            TemplateCacheUtil.refresh(tb);
            ApullReportManager.reportApullSspAppNotifyOpened(NewsSDK.getContext(), (TemplateApullApp)tb);
        } else if((tb != null) && (tb instanceof TemplateApullMv) && !((TemplateApullMv) tb).notify_opened_reported) {
            ((TemplateApullMv) tb).notify_opened_reported = true;
            TemplateCacheUtil.refresh(tb);
            ApullReportManager.reportApullSspMvNotifyOpened(NewsSDK.getContext(), (TemplateApullMv)tb);
        }
    }

    /**
     * Only onDownloadFinished and onApkInstalled queue work. Every other callback just logs when
     * DEBUG is set.
     */
    static class DownloadSync implements DownloadSyncInterface {
        private DownloadSync() {}

        @Override
        public void onDownload(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }
        }

        @Override
        public void onProgressUpdate(String downloadid, int progress) {
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }

        @Override
        public void onDownloadFinished(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
            // The report is not sent inside this callback. It is queued, so the handling runs
            // later on the handler thread. For example, if nextInt(5000) returns 1234,
            // handleDownloadFinished runs about 1.2 seconds after this call.
            if (mHandler == null) {
                mHandler = new LoopHandler();
            }
            
            if (mHandler != null) {
                // 放入handler
                Message msg = mHandler.obtainMessage();
                msg.what = LoopHandler.MSG_ON_DOWNLOAD_FINISHED;
                msg.obj = downloadid;
                // delay随机0～4999ms
                int delay = new Random(System.currentTimeMillis()).nextInt(5000);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }

        @Override
        public void onDownloadFailed(String downloadid, int errorCode) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }

        }

        @Override
        public void onDownloadPaused(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }

        }

        @Override
        public void onDownloadResumed(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }

        }

        @Override
        public void onDownloadCanceled(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }

        }

        @Override
        public void onStartInstallApk(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }

        }

        @Override
        public void onInstallingApk(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }

        }

        /**
         * installType is accepted but ignored. Every successful-install event is queued the same
         * way, with code MSG_ON_INSTALL_FINISHED.
         */
        @Override
        public void onApkInstalled(String downloadid, int installType) {
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
            if (mHandler == null) {
                mHandler = new LoopHandler();
            }
            
            if (mHandler != null) {
                // 放入handler
                Message msg = mHandler.obtainMessage();
                msg.what = LoopHandler.MSG_ON_INSTALL_FINISHED;
                msg.obj = downloadid;
                // delay随机0～4999ms
                int delay = new Random(System.currentTimeMillis()).nextInt(5000);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }

        @Override
        public void onApkInstallFailed(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }

        }

    }

    /**
     * Acts only on installed-notification clicks, using the same shared handler and random delay
     * as DownloadSync.
     */
    static class DownloadNotifySync implements DownloadNotifySyncInterface {
        private DownloadNotifySync() {}

        @Override
        public void onDownloadedNotifyClicked(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadedNotifyClicked downloadid:" + downloadid);
            }
            // Do not listen ClickedNotify
        }

        @Override
        public void onInstalledNotifyClicked(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onInstalledNotifyClicked downloadid:" + downloadid);
            }

            if (mHandler == null) {
                mHandler = new LoopHandler();
            }
            
            if (mHandler != null) {
                // 放入handler
                Message msg = mHandler.obtainMessage();
                msg.what = LoopHandler.MSG_ON_INSTALLED_NOTIFY_CLICKED;
                msg.obj = downloadid;
                // delay随机0～4999ms
                int delay = new Random(System.currentTimeMillis()).nextInt(5000);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }
    }
}
