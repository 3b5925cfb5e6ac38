/*
 * Schedules background update checks and stores their results through UpgradePrefs. A connectivity
 * broadcast, or a direct call, runs scheduleCheck. It posts message 1 with a random delay of 60 to
 * 89 seconds, at most once per ten minutes and only when the stored update timestamp is more than
 * eight hours old. UpdateHandler turns message 1 into a cloud check. That check's listener stores
 * or clears the entry for this app and posts message 2, which starts the scene check. The scene
 * listener refreshes the same stored fields, may show a notification at most once a day, and
 * rebroadcasts downloaded files.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.update.UpdateScreen;
import com.qihoo360.mobilesafe.update.UpdateScreenHiddenService;
import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class UpdateChecker {

    /**
     * Static, so all instances share it. Each check start sets it to true and the listeners reset
     * it.
     */
    public static boolean isUpdating = false;
    private final Context context;
    private UpdateSession cloudTask;
    private SceneUpdateTask sceneTask;
    private NotificationHelper notifier;
    private ConnectivityManager connectivityManager;

    private UpdateHandler handler;

    /**
     * Starts at 0, so the first scheduleCheck is never throttled.
     */
    private long lastCheckTime;

    public UpdateChecker(Context context) {
        lastCheckTime = 0;
        cloudTask = null;
        sceneTask = null;
        notifier = null;
        handler = null;
        this.context = context;
        // registerReceiver can throw for some contexts. A failure here only leaves the checker
        // without connectivity triggers.
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // receiver is a field initializer, and Java runs those before the constructor body, so
            // it is already set here even though it is declared further down.
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            // pass
        }
    }

    public void scheduleCheck() {
        long currentTime = System.currentTimeMillis();
        // Seeded with the current time. nextInt(30) gives 0 to 29, so the delay is 60 to 89
        // seconds.
        Random random = new Random(currentTime);
        long lastUpdateTimestamp = UpgradePrefs.getLastUpdateTimestamp();
        // When it returns false, isRecentlyChecked also records now as the new check time. The
        // ten-minute window therefore restarts even if the eight-hour test below skips the check.
        if (!isRecentlyChecked()) {
            // 28,800,000 ms is eight hours. Because of abs, a stored timestamp more than eight
            // hours in the future also passes.
            if (Math.abs(currentTime - lastUpdateTimestamp) > 28800000) {
                // new Handler binds to the calling thread's Looper, so the first call must come
                // from a thread that has one. Receivers registered without a handler run on the
                // main thread.
                if (handler == null) {
                    handler = new UpdateHandler(new WeakReference<>(this));
                }
                long delay = random.nextInt(30);
                // Repeated calls queue more message 1 entries. handleMessage removes the rest when
                // the first one fires, so only one cloud check starts.
                handler.sendEmptyMessageDelayed(1, (delay + 60) * 1000);
            }
        }
    }

    private void startCloudCheck() {
        // Skips the check while the hidden update service reports that it is running.
        if (UpdateScreenHiddenService.running) {
            return;
        }
        // The session is created once and reused. Its isUpdating guard stops a second check from
        // starting while one is in progress.
        if (cloudTask == null) {
            cloudTask = new UpdateSession(context, new CheckUpdateListener());
        }
        if (!cloudTask.isUpdating()) {
            isUpdating = true;
            HashMap<String, String> options = new HashMap<>();
            // The two checks differ in request only by the first startCheck argument (1 here, 3
            // below) and UPDATE_SCENE ("2" here, "0" below).
            options.put("OPT_V5_SERVER", getServerUrl());
            options.put("CLOUD_HDR_PRODUCT_ID", "magicmutiple");
            options.put("UPDATE_SCENE", "2");
            options.put("CLOUD_HDR_PRODUCT_ID", "magicmutiple");
            cloudTask.startCheck(1, null, options, null);
        }
    }

    private void startSceneCheck() {
        if (UpdateScreenHiddenService.running) {
            return;
        }
        if (sceneTask == null) {
            sceneTask = new SceneUpdateTask(context, new SilentUpdateListener());
        }
        if (!sceneTask.isUpdating()) {
            isUpdating = true;
            HashMap<String, String> options = new HashMap<>();
            options.put("OPT_V5_SERVER", getServerUrl());
            options.put("CLOUD_HDR_PRODUCT_ID", "magicmutiple");
            options.put("UPDATE_SCENE", "0");
            sceneTask.startCheck(3, null, options, null);
        }
    }

    /**
     * Returns true only when both arguments are non-empty and the hash that CryptoUtils2 computes
     * for the file equals hash, ignoring case. An empty computed hash gives false.
     */
    public static boolean isFileHashMatch(String filename, String hash) {
        boolean result = false;
        if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(hash)) {
            File file = new File(filename);
            if (file != null) {
                String fileHash = CryptoUtils2.getFileHash(file);
                if (!TextUtils.isEmpty(fileHash) && fileHash.equalsIgnoreCase(hash)) result = true;
            }
        }
        return result;
    }

    /**
     * The window is 600,000 ms (ten minutes). A clock moved backwards makes elapsed negative,
     * which counts as not recent.
     */
    private boolean isRecentlyChecked() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastCheckTime;
        if (elapsed > 0 && elapsed < 600000) {
            return true;
        }
        lastCheckTime = currentTimeMillis;
        return false;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not used; the network type is read fresh. Only types 1 to
            // 4 lead to scheduling.
            byte connectivityType = NetworkUtils.getNetworkType(UpdateChecker.this.context);
            if (connectivityType == 1 || connectivityType == 2
                    || connectivityType == 3 || connectivityType == 4) scheduleCheck();
        }
    };

    private String getServerUrl() {
        // The system property "magic.update.server" points the check at another server.
        return System.getProperty("magic.update.server", String.format("http://%s/safe_update", Environment2.isInternational() ? "update-global.example" : "update-local.example"));
    }

    class CheckUpdateListener implements UpdateSession.UpdateListener {

        @Override
        public void onUpdateBegin() {
        }

        @Override
        public void onUpdateEnd(ArrayList<UpdateInfo> list, int i) {
            // A null list returns before anything is stored or scheduled.
            if (list == null) return;
            UpdateInfo temp = null;
            // Keeps the last entry that matches this app and has status >= 0; later matches
            // replace earlier ones.
            for (UpdateInfo item : list) {
                if (TextUtils.isEmpty(item.name) || !item.name.equalsIgnoreCase("com.qihoo.magicmutiple")) continue;
                if (item.status < 0) continue;
                temp = item;
            }

            if (temp != null) {
                // A version seen for the first time, or a changed version, resets promotion: count
                // 0, promote on, full download off. The same version keeps the earlier promotion
                // state.
                String version = UpgradePrefs.getVersion();
                if (TextUtils.isEmpty(version)) {
                    UpgradePrefs.setPromoteTimes(0);
                    UpgradePrefs.setPromote(true);
                    UpgradePrefs.setForceFullDownload(false);
                } else if (!TextUtils.isEmpty(temp.version) && !version.equalsIgnoreCase(temp.version)) {
                    UpgradePrefs.setPromoteTimes(0);
                    UpgradePrefs.setPromote(true);
                    UpgradePrefs.setForceFullDownload(false);
                }
                UpgradePrefs.setTimeStamp(System.currentTimeMillis());
                UpgradePrefs.setDesc(temp.desc);
                UpgradePrefs.setMd5(temp.md5);
                UpgradePrefs.setSize(temp.size);
                UpgradePrefs.setPatchMd5(temp.patchMd5);
                UpgradePrefs.setPatchSize(temp.patchSize);
                UpgradePrefs.setVersion(temp.version);
                UpgradePrefs.setForce(temp.force);
                UpgradePrefs.setSourcePath(temp.localPath);
                UpgradePrefs.setUrl(temp.url);
            } else {
                UpgradePrefs.setDesc(null);
                UpgradePrefs.setSize(0L);
                UpgradePrefs.setMd5(null);
                UpgradePrefs.setPatchSize(0L);
                UpgradePrefs.setPatchMd5(null);
                UpgradePrefs.setVersion(null);
                UpgradePrefs.setForce(0);
                UpgradePrefs.setSourcePath(null);
                UpgradePrefs.setUrl(null);
            }
            if (handler == null) {
                handler = new UpdateHandler(new WeakReference<>(UpdateChecker.this));
            }
            // The scene check always follows 300 ms later through the handler, never directly from
            // here.
            handler.sendEmptyMessageDelayed(2, 300);
            isUpdating = false;
        }
    }

    class SilentUpdateListener implements SceneUpdateTask.SceneUpdateListener {

        @Override
        public void onCheckStarted() {
        }

        @Override
        public void onUpdateResult(ArrayList<UpdateInfo> list, int i) {
            // Cleared first, even when the list is null or the result code is negative.
            isUpdating = false;
            if (list != null) {
                for (UpdateInfo info : list) {
                    if (!TextUtils.isEmpty(info.name) && info.name.equalsIgnoreCase("com.qihoo.magicmutiple")) {
                        // Unlike the cloud listener, there is no status filter here. Status -1
                        // also sets the full-download flag, and every matching entry is stored.
                        if (info.status == -1) {
                            UpgradePrefs.setForceFullDownload(true);
                        }
                        UpgradePrefs.setDesc(info.desc);
                        UpgradePrefs.setMd5(info.md5);
                        UpgradePrefs.setSize(info.size);
                        UpgradePrefs.setPatchMd5(info.patchMd5);
                        UpgradePrefs.setPatchSize(info.patchSize);
                        UpgradePrefs.setVersion(info.version);
                        UpgradePrefs.setForce(info.force);
                        UpgradePrefs.setSourcePath(info.localPath);
                        UpgradePrefs.setUrl(info.url);
                    }
                }
            }
            // A notification needs promotion on, a non-negative result code, more than 86,400,000
            // ms (24 hours) since the last one, and a stored version. The last time is saved
            // before the version test, so an empty version still uses up that day.
            if (UpgradePrefs.isPromote() && i >= 0) {
                long currentTimeMillis = System.currentTimeMillis();
                if (Math.abs(currentTimeMillis - UpgradePrefs.getPromoteInNotificationLastTime()) > 86400000) {
                    UpgradePrefs.setPromoteInNotificationLastTime(currentTimeMillis);
                    String md5 = UpgradePrefs.getMd5();
                    String sourcePath = UpgradePrefs.getSourcePath();
                    String version = UpgradePrefs.getVersion();
                    String newVersion;
                    String title;
                    if (!TextUtils.isEmpty(version)) {
                        newVersion = UpdateChecker.this.context.getString(R.string.update_screen_notify_new_version_avail, version);
                        // The title depends on whether the file at the stored source path already
                        // matches the stored md5.
                        if (isFileHashMatch(sourcePath, md5)) {
                            title = UpdateChecker.this.context.getString(R.string.update_screen_notify_wifi_new_version);
                        } else {
                            title = UpdateChecker.this.context.getString(R.string.update_screen_notify_new_version);
                        }
                        if (notifier == null) {
                            notifier = new NotificationHelper();
                        }
                        Intent intent = new Intent(UpdateChecker.this.context, UpdateScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("update_notify_type", 2);
                        // Every call uses the same notification id, 179909.
                        notifier.showNotification(179909, newVersion, title, title, R.drawable.update_screen_new_version, null, intent);
                        UpgradePrefs.setPromoteCheck(true);
                    }
                }
            }
        }

        @Override
        public void onListLoaded(ArrayList<UpdateInfo> arrayList) {
        }

        @Override
        public void onFileDownloaded(UpdateInfo updateinfo) {
            // Forwards the item as an extra in a broadcast. For putExtra to accept it, UpdateInfo
            // must be Serializable or Parcelable.
            if (updateinfo != null) {
                Intent intent = new Intent("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
                intent.putExtra("KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED", updateinfo);
                UpdateChecker.this.context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep the
     * checker alive. Once the checker has been collected, its messages are dropped.
     */
    static class UpdateHandler extends Handler {

        final WeakReference<UpdateChecker> owner;

        public UpdateHandler(WeakReference<UpdateChecker> owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateChecker checker = owner.get();
            if (checker != null) {
                switch (msg.what) {
                    case 1:
                        // Removing pending duplicates collapses a burst of scheduleCheck calls
                        // into one check.
                        removeMessages(1);
                        checker.startCloudCheck();
                        break;
                    case 2:
                        removeMessages(2);
                        checker.startSceneCheck();
                        break;
                }
            }
        }
    }
}
