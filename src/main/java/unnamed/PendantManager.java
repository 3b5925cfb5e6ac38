/*
 * Drives the pendant's background work on one HandlerThread: receiving a downloaded cloud config,
 * merging its APK list, fetching the icon and downloading APKs one at a time. Broadcast receivers
 * only post messages, and the steps run in MessageHandler on the worker thread. A timer message
 * (6) is spaced 30 minutes after the last install or sooner after failures; it either waits for
 * connectivity or queues one fetch, guarded by mCloudDownloading, which unregisterNetworkReceiver
 * releases. Download results come back as message 4, which updates the list, the stored install
 * time and the next alarm.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.lanrovex.LanroVex;
import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PendantManager {
    private HandlerThread mActivitiesWorkThread;
    /**
     * Pending APKs in download order; the head is fetched next and is removed once its install
     * result is 1 or 3.
     */
    private List<ApkInfo> mApkFiles;
    /**
     * Set when a download or icon fetch is queued so later alarms do not queue a second one;
     * cleared in unregisterNetworkReceiver.
     */
    private AtomicBoolean mCloudDownloading = new AtomicBoolean(false);
    private Context mContext;
    private Handler mHandler;
    private BroadcastReceiver mNetworkReceiver = null;
    private BroadcastReceiver mSilenceUpdateReceiver = null;
    /**
     * The context the update receiver was registered with, kept so stop unregisters it from the
     * same one.
     */
    private Context mUpdateReceiverContext = null;

    // 1: parse config, 4: install finished, 6: timer alarm, 7: download and install, 9: download icon
    class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker looper; codes other than the five handled ones are dropped.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PendantManager.this.handleParse(msg);
                    return;
                case 4:
                    PendantManager.this.handleInstallFinished(msg);
                    return;
                case 6:
                    PendantManager.this.onTimerAlarm(msg);
                    return;
                case 7:
                    PendantManager.this.handleDownloadAndInstall(msg);
                    return;
                case 9:
                    PendantManager.this.downloadIcon();
                    return;
            }
        }
    }

    /**
     * Carries the outcome of one download from handleDownloadAndInstall to handleInstallFinished;
     * packageName is null on failure.
     */
    static class InstallRecord {
        String name;
        String packageName;
        String apkPath;

        InstallRecord(String name, String packageName, String apkPath) {
            this.name = name;
            this.packageName = packageName;
            this.apkPath = apkPath;
        }
    }

    public PendantManager(Context context) {
        this.mContext = context;
        String list = PendantPref.getWaitInstallList();
        if (list != null) {
            this.mApkFiles = PendantConfigLoader.loadConfigFile(list, context);
        }
        // The worker thread and handler must exist before scheduleTimer, which posts to mHandler.
        this.mActivitiesWorkThread = new HandlerThread("pendant_activities");
        this.mActivitiesWorkThread.start();
        this.mHandler = new MessageHandler(this.mActivitiesWorkThread.getLooper());
        scheduleTimer();
    }

    /**
     * Example: an install 10 minutes ago gives elapsed 600000 ms and an alarm in 1200000 ms,
     * keeping 30 minutes between installs; with no install recorded (last time 0) or one older
     * than 30 minutes, the alarm fires after 6 s.
     */
    private void scheduleTimer() {
        long timeSinceLastDownload = elapsedSinceLastCheck();
        // Drops any pending alarm so only one timer is queued.
        this.mHandler.removeMessages(6);
        if (timeSinceLastDownload < 0) {
            this.mHandler.sendEmptyMessageDelayed(6, 6000);
        } else {
            this.mHandler.sendEmptyMessageDelayed(6, 1800000 - timeSinceLastDownload);
        }
    }

    public void registerUpdateReceiver(Context context) {
        this.mSilenceUpdateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    PendantManager.this.handleUpdateIntent(intent);
                }
            }
        };
        // Only this app may deliver it: the file it names is parsed and drives downloads and installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this.mSilenceUpdateReceiver, new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the not-exported flag does not exist, so the sender must hold the
            // named permission instead.
            context.registerReceiver(this.mSilenceUpdateReceiver, new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"), "com.qihoo.magicmutiple.permission.receive_ACTION_V5_UPDATE", null);
        }
        this.mUpdateReceiverContext = context;
    }

    private void handleUpdateIntent(Intent intent) {
        UpdateInfo updateInfo = (UpdateInfo) IntentUtils.getParcelable(intent, "KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
        // Only the cloud config file starts a parse, matched by name ignoring case; other
        // downloaded files are ignored.
        if (updateInfo != null && updateInfo.name.equalsIgnoreCase("cloud_config.json")) {
            Message msg = Message.obtain();
            msg.what = 1;
            String fileName = updateInfo.name;
            String filePath = updateInfo.localPath;
            String md5 = updateInfo.md5;
            String version = updateInfo.version;
            long fileSize = updateInfo.size;
            msg.obj = new ApkInfo(fileName, filePath, null, md5, fileSize, version, null);
            // A newer config replaces any parse still waiting in the queue.
            this.mHandler.removeMessages(1);
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Without a connection it waits for a connectivity broadcast instead of polling; the receiver
     * then reposts this alarm.
     */
    private void onTimerAlarm(Message msg) {
        Log.i("PendantActivities", "doTimerAlarm");
        if (NetworkUtils.isNetworkConnected(this.mContext)) {
            triggerDownload();
        } else if (!NetworkUtils.isNetworkConnected(this.mContext)) {
            registerNetworkReceiver();
        }
    }

    private void triggerDownload() {
        boolean iconPathEmpty = isIconPathEmpty();
        ApkInfo apk = getFirstApk();
        // Nothing is queued when there is neither a pending APK nor a missing icon, or while a
        // fetch is already in flight.
        if ((apk != null || iconPathEmpty) && !this.mCloudDownloading.get()) {
            this.mCloudDownloading.set(true);
            Message msg = Message.obtain();
            // A missing icon is fetched before any APK; the alarm that follows the icon fetch
            // picks up the APK.
            if (iconPathEmpty) {
                msg.what = 9;
            } else {
                msg.what = 7;
                msg.obj = apk;
            }
            this.mHandler.sendMessage(msg);
        }
    }

    private boolean isIconPathEmpty() {
        return TextUtils.isEmpty(PendantPref.getIconPath());
    }

    private void registerNetworkReceiver() {
        // Registered at most once; unregisterNetworkReceiver clears the field so it can be
        // registered again.
        if (this.mNetworkReceiver == null) {
            this.mNetworkReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    boolean connected;
                    NetworkInfo info = (NetworkInfo) IntentUtils.getParcelable(intent, "networkInfo");
                    // Only a CONNECTED state reposts the alarm; a broadcast without network info
                    // is ignored.
                    if (info == null || info.getState() != NetworkInfo.State.CONNECTED) {
                        connected = false;
                    } else {
                        connected = true;
                    }
                    if (connected) {
                        PendantManager.this.scheduleCheck();
                    }
                }
            };
            IntentFilter intent = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            this.mContext.registerReceiver(this.mNetworkReceiver, intent);
        }
    }

    /**
     * Unlike scheduleTimer this fires at once, replacing any delayed alarm.
     */
    private void scheduleCheck() {
        Message msg = Message.obtain();
        msg.what = 6;
        this.mHandler.removeMessages(6);
        this.mHandler.sendMessage(msg);
    }

    private void handleParse(Message msg) {
        Log.i("PendantActivities", "doParser");
        // The path comes from the ApkInfo built in handleUpdateIntent.
        mergeApkList(PendantConfigLoader.loadConfigFile(((ApkInfo) msg.obj).getPath(), this.mContext));
        // Checks right away only when 30 minutes have passed since the last install; otherwise the
        // alarm already scheduled stands.
        if (elapsedSinceLastCheck() < 0) {
            scheduleCheck();
        }
    }

    /**
     * Replaces entries with the same name (ignoring case) and appends the new ones, e.g. [a, b]
     * merged with [B, c] gives [a, B, c]. With no current list the new one is adopted as is, and a
     * null argument just stores the current list again.
     */
    private void mergeApkList(@Nullable List<ApkInfo> apkList) {
        if (apkList != null && apkList.size() > 0 && this.mApkFiles != null) {
            for (int i = 0; i < apkList.size(); i++) {
                ApkInfo parseApk = apkList.get(i);
                // Walks backwards so removing an index does not shift entries not yet checked.
                for (int j = this.mApkFiles.size() - 1; j >= 0; j--) {
                    if (parseApk.getName().equalsIgnoreCase(this.mApkFiles.get(j).getName())) {
                        this.mApkFiles.remove(j);
                    }
                }
            }
            this.mApkFiles.addAll(apkList);
        } else if (this.mApkFiles == null) {
            this.mApkFiles = apkList;
        }
        if (this.mApkFiles != null) {
            // Stored as the wait-install list in PendantPref.
            PendantPref.setWaitInstallList(PendantConfigLoader.toJsonString(this.mApkFiles));
        }
    }

    /**
     * Fetches the icon to files/pendant_icon and records its path, which shouldShowPendant and
     * isIconPathEmpty test.
     */
    private void downloadIcon() {
        String iconUrl = PendantPref.getIconUrl();
        if (TextUtils.isEmpty(iconUrl)) {
            unregisterNetworkReceiver();
            return;
        }
        HttpURLConnection conn = null;
        // 0 means retry after ten minutes
        long serviceCheckTime;
        try {
            conn = (HttpURLConnection) new URL(iconUrl).openConnection();
            conn.setConnectTimeout(6000);
            // A non-200 answer retries the alarm in 10 minutes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                unregisterNetworkReceiver();
                this.mHandler.sendEmptyMessageDelayed(6, 600000);
                return;
            }
            InputStream is = conn.getInputStream();
            File file = new File(this.mContext.getFilesDir(), "pendant_icon");
            SupportUtils.writeStreamToFile(is, file);
            is.close();
            // A file that was not written is treated like a failed download.
            if (!file.exists()) {
                unregisterNetworkReceiver();
                this.mHandler.sendEmptyMessageDelayed(6, 600000);
                return;
            }
            // If the promoted package is already present the pendant is switched off, the icon
            // path is left empty and no new alarm is queued.
            if (PendantPref.getPackageName() != null && LanroVex.pluginManager().getPackageInfo(PendantPref.getPackageName(), 0, 0) != null) {
                PendantPref.setPendantEnable(false);
                unregisterNetworkReceiver();
                return;
            }
            PendantPref.setIconPath(file.getAbsolutePath());
            // Success queues the next alarm after 60 ms, so a pending APK download follows almost
            // at once.
            serviceCheckTime = 60;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            serviceCheckTime = 0;
        } catch (IOException e2) {
            e2.printStackTrace();
            serviceCheckTime = 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Both the success and the caught failures release the in-flight flag before the next
        // alarm.
        unregisterNetworkReceiver();
        this.mHandler.sendEmptyMessageDelayed(6, serviceCheckTime == 0 ? 600000 : serviceCheckTime);
    }

    /**
     * Downloads one APK and classifies it: 2 for a failed download or unparsable archive, 1 when
     * its package is not yet installed and 3 when it is; the result is posted back to the same
     * queue as message 4.
     */
    private void handleDownloadAndInstall(@NonNull Message msg) {
        Log.i("PendantActivities", "doDownloadAndInstall");
        ApkInfo apk = (ApkInfo) msg.obj;
        if (apk == null) {
            sendInstallResult(2, null, null, null);
            return;
        }
        UpdateDownloader2 downloader = new UpdateDownloader2(this.mContext, apk);
        boolean result = downloader.download();
        String filePath = downloader.getUpdatePath();
        if (result) {
            PackageInfo info = this.mContext.getPackageManager().getPackageArchiveInfo(filePath, 0);
            if (info == null) {
                sendInstallResult(2, apk.getName(), null, filePath);
            } else if (PendantPref.getInstallType() == 0) {
                try {
                    // Kept in the app's own files, where no other app can replace it before the install.
                    File sdDir = this.mContext.getFilesDir();
                    if (!sdDir.exists()) {
                        sdDir.mkdirs();
                    }
                    if (sdDir.exists()) {
                        String newFilePath = new StringBuilder(String.valueOf(sdDir.getAbsolutePath())).append(File.separator).append("temp.apk").toString();
                        // Each install of this type overwrites the same temp.apk.
                        SupportUtils.copyFile(filePath, newFilePath);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            // The installer before Android 7 reads it by path, not through the file provider.
                            new File(newFilePath).setReadable(true, false);
                        }
                        PackageInfo existingPackageInfo = null;
                        try {
                            // NameNotFoundException leaves existingPackageInfo null, which reports
                            // a fresh install (1).
                            existingPackageInfo = this.mContext.getPackageManager().getPackageInfo(info.packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (existingPackageInfo == null) {
                            sendInstallResult(1, apk.getName(), info.packageName, newFilePath);
                        } else {
                            sendInstallResult(3, apk.getName(), info.packageName, newFilePath);
                        }
                        return;
                    }
                    // Reached only when the files directory could not be created, and handled by
                    // the catch below as a failure.
                    throw new IOException("Not found files dir");
                } catch (IOException e2) {
                    e2.printStackTrace();
                    sendInstallResult(2, apk.getName(), null, filePath);
                    return;
                }
            } else if (LanroVex.pluginManager().getPackageInfo(PendantPref.getPackageName(), 0, 0) != null) {
                sendInstallResult(3, apk.getName(), info.packageName, filePath);
            } else {
                sendInstallResult(1, apk.getName(), info.packageName, filePath);
            }
        } else {
            sendInstallResult(2, apk.getName(), null, filePath);
        }
    }

    /**
     * Posted rather than handled directly so the outcome is processed in order on the worker
     * thread.
     */
    private void sendInstallResult(int result, String apkName, String packageName, String apkPath) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = new InstallRecord(apkName, packageName, apkPath);
        msg.arg1 = result;
        this.mHandler.sendMessage(msg);
    }

    private void handleInstallFinished(Message msg) {
        Log.i("PendantActivities", "doInstallFinished");
        // Results 1 and 3 count as done: the entry is removed, the list saved, the install time
        // stamped and the next alarm set 30 minutes out; result 2 keeps the entry and retries in
        // 10 minutes.
        if (msg.arg1 == 1 || msg.arg1 == 3) {
            InstallRecord record = (InstallRecord) msg.obj;
            String installFile = record.name;
            for (int i = 0; i < this.mApkFiles.size(); i++) {
                if (installFile.equalsIgnoreCase(this.mApkFiles.get(i).getName())) {
                    this.mApkFiles.remove(i);
                }
            }
            mergeApkList(null);
            PendantPref.updateLastTime();
            this.mHandler.sendEmptyMessageDelayed(6, 1800000L);
            if (msg.arg1 == 1 && this.mApkFiles.size() == 0) {
                // The install path that shouldShowPendant requires for type 1 is recorded only for
                // a fresh install that empties the list.
                PendantPref.setInstallPath(record.apkPath);
            }
        } else {
            this.mHandler.sendEmptyMessageDelayed(6, 600000);
        }
        unregisterNetworkReceiver();
    }

    private void unregisterNetworkReceiver() {
        if (this.mNetworkReceiver != null) {
            this.mContext.unregisterReceiver(this.mNetworkReceiver);
            this.mNetworkReceiver = null;
        }
        // Clearing the flag here lets the next alarm start another fetch, so steps that end by
        // calling this re-enable downloads.
        this.mCloudDownloading.set(false);
    }

    public void stop() {
        // The looper stops first, so messages still queued are dropped.
        this.mActivitiesWorkThread.quit();
        if (this.mSilenceUpdateReceiver != null && this.mUpdateReceiverContext != null) {
            this.mUpdateReceiverContext.unregisterReceiver(this.mSilenceUpdateReceiver);
            this.mSilenceUpdateReceiver = null;
            this.mUpdateReceiverContext = null;
        }
        unregisterNetworkReceiver();
    }

    private ApkInfo getFirstApk() {
        return (this.mApkFiles == null || this.mApkFiles.size() == 0) ? null : this.mApkFiles.get(0);
    }

    // Time since the last install, or -1 once 30 minutes have passed
    private long elapsedSinceLastCheck() {
        // With nothing stored, the default 0 makes elapsed the whole epoch time, so the result is
        // -1; a clock set before the stored time gives a negative elapsed that is returned as is.
        long last = PendantPref.getLastTime();
        long elapsed = System.currentTimeMillis() - last;
        if (elapsed < 1800000L) {
            return elapsed;
        }
        return -1;
    }
}
