/*
 * Turns download lifecycle events into notifications and install or open actions for downloaded
 * apps. DownloadEventDispatcher calls the listener methods at the bottom, and each one only posts
 * a coded message to a Handler; the private step methods do the real work when those messages run.
 * Queued and ready tasks are remembered in pendingTasks by package name. A ready task gets a
 * "downloaded" notification whose tap starts the system installer. A package-added broadcast or an
 * installed event consumes the entry, shows an "installed" notification whose tap opens the app,
 * and may run the cached template's auto-open command once. pullIfDue is a separate Wi-Fi
 * throttle.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.utils.NetUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloadManager implements DownloadListener2 {

    /**
     * Two notification ids: 1014 is the "downloaded" prompt, later cancelled by id, and 1013 is
     * the "installed" notice.
     */
    private static int installNotifyId = 1014;
    private static int installedNotifyId = 1013;
    /**
     * Value returned by showNotification for the "downloaded" notification; notifyInstalledAndOpen
     * cancels with it only when it is non-zero.
     */
    private long notifyTaskId;
    /**
     * The handler binds to Looper.myLooper() of the thread running the constructor, so that thread
     * needs a looper; every step method runs on it.
     */
    private final DownloadMessageHandler handler = new DownloadMessageHandler(this);
    /**
     * Keyed by package name. Entries are put by the queued and ready steps and removed by the
     * installed step; the receiver only reads it.
     */
    private Map<String, DownloadTaskInfo> pendingTasks = new HashMap();
    private final Context appContext;

    public ApkDownloadManager(Context context) {
        appContext = context;
        // Registering as an observer is what makes the DownloadListener2 callbacks below arrive
        // here.
        DownloadEventDispatcher.register(context);
        DownloadEventDispatcher.addObserver(this);
        // Registration failures are swallowed so construction still succeeds; then only
        // onDownloadInstalled can drive the installed step.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // PACKAGE_ADDED intents carry data of the form package:<name>, so without this scheme
            // the filter would match nothing.
            filter.addDataScheme("package");
            appContext.registerReceiver(new PackageAddedReceiver(), filter);
        } catch (Throwable th) {
        }
    }
    /**
     * Maps a newly installed package back to a tracked task and posts code 2, the same path
     * onDownloadInstalled takes.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        private PackageAddedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = null;
            Uri uri = intent.getData();
            if (uri != null) {
                // For data "package:com.example.app" the scheme-specific part is
                // "com.example.app".
                packageName = uri.getSchemeSpecificPart();
            }
            // Installs of packages that were never tracked are ignored.
            if (!TextUtils.isEmpty(packageName) && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                DownloadTaskInfo downloadInfo = pendingTasks.get(packageName);
                if (downloadInfo != null) {
                    handler.obtainMessage(2, downloadInfo).sendToTarget();
                }
            }
        }

    }

    /**
     * Two independent throttles, both requiring Wi-Fi. While the stored download count is above 0,
     * DownloadServiceLauncher.release runs at most every 30 minutes (1,800,000 ms); regardless of
     * count, at most every 12 hours (43,200,000 ms). Each timestamp is saved only when its own
     * release runs, and both can fire in one call. Example: last pull at 0 and now 1,900,000 gives
     * a gap of 1,900,000 > 1,800,000, so it releases. Math.abs makes a stored time in the future
     * count as elapsed too.
     */
    public void pullIfDue() {
        if (DownloadStatusPrefs.getDownloadCount() > 0) {
            long now = System.currentTimeMillis();
            if (Math.abs(now - DownloadStatusPrefs.getLastPullTime()) > 1800000 &&
                    NetUtil.isWifiConnected(appContext)) {
                DownloadServiceLauncher.release(appContext);
                DownloadStatusPrefs.setLastPullTime(now);
            }
        }
        long now2 = System.currentTimeMillis();
        if (Math.abs(now2 - DownloadStatusPrefs.getLastNoTaskPullTime()) > 43200000 && NetUtil.isWifiConnected(appContext)) {
            DownloadServiceLauncher.release(appContext);
            DownloadStatusPrefs.setLastNoTaskPullTime(now2);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages don't keep the manager alive;
     * messages that arrive after it is collected are dropped.
     */
    static class DownloadMessageHandler extends Handler {
        private final WeakReference<ApkDownloadManager> ownerRef;

        public DownloadMessageHandler(ApkDownloadManager owner) {
            super(Looper.myLooper());
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ApkDownloadManager owner = ownerRef.get();
            if (owner != null) {
                // Codes: 0 queued, 1 ready, 2 installed, 3 to 5 hooks taking a downloadId, 6
                // auto-open report. They mean something only inside this class.
                switch (msg.what) {
                    case 0:
                        owner.startDownload((DownloadTaskInfo) msg.obj);
                        break;
                    case 1:
                        owner.notifyDownloaded((DownloadTaskInfo) msg.obj);
                        break;
                    case 2:
                        owner.notifyInstalledAndOpen((DownloadTaskInfo) msg.obj);
                        break;
                    case 3:
                        owner.onInstallStart((String) msg.obj);
                        break;
                    case 4:
                        owner.onInstallFail((String) msg.obj);
                        break;
                    case 5:
                        owner.onInstallCancel((String) msg.obj);
                        break;
                    case 6:
                        owner.reportAutoOpened((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Records the task and asks FileDownloadManager to fetch args.imageUrl; the notification steps
     * later look up the same URL with getDownloadedFile. Results from the download listener are
     * ignored.
     */
    private void startDownload(DownloadTaskInfo task) {
        DownloadInfo download = task.args;
        if (task != null) {
            // A task without a package name is not stored, so PackageAddedReceiver can never match
            // it.
            if (!TextUtils.isEmpty(download.packageName)) {
                pendingTasks.put(download.packageName, task);
            }
            FileDownloadManager.getInstance().download(appContext, download.imageUrl, new FileDownloadManager.Listener() {
                @Override
                public void onDownloadFail(String str) {
                }

                @Override
                public void onDownloadStart(String str) {
                }

                @Override
                public void onDownloadSuccess(String str, String str2) {
                }

            });
        }
    }

    /**
     * Re-stores the task, so one that reaches ready without a queued event is still tracked. It
     * then shows the "downloaded" notification and finally posts code 3 with the downloadId, or
     * null when args is null.
     */
    private void notifyDownloaded(DownloadTaskInfo task) {
        DownloadInfo args = task.args;
        if (args != null) {
            if (!TextUtils.isEmpty(args.packageName)) {
                pendingTasks.put(args.packageName, task);
            }
            String str = appContext.getString(R.string.news_downloaded_notify_title, args.appName);
            String format = appContext.getString(R.string.news_downloaded_notify_body);
            String downloadedFile = FileDownloadManager.getInstance().getDownloadedFile(args.imageUrl);
            // The returned id is kept so the installed step can cancel this notification.
            notifyTaskId = NotifyManager.showNotification(
                    installNotifyId, str, format, downloadedFile, str, true, new NotifyManager.NotifyCallback() {
                        @Override
                        public void onNotifyTapped(long notifyId) {
                            // Any failure starting the installer, such as a missing file or no
                            // matching activity, is swallowed, and the tap then does nothing.
                            try {
                                File file = new File(task.fileSavePath);
                                Intent intent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(FileProvider.getUriForFile(DockerApplication.getAppContext(), "com.qihoo.magicmutiple".concat(".fileprovider"), file), "application/vnd.android.package-archive");
                                } else {
                                    intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                }
                                // NEW_TASK is required because the activity is started from the
                                // application context, not from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                DockerApplication.getAppContext().startActivity(intent);
                            } catch (Throwable th) {
                            }
                        }
                    });
        }
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = args != null ? args.downloadId : null;
        handler.sendMessage(message);
    }

    /**
     * Cancels the "downloaded" notification and consumes the pending entry. It then shows the
     * "installed" notification, may run the cached template's auto-open command, and ends by
     * posting code 4.
     */
    private void notifyInstalledAndOpen(DownloadTaskInfo task) {
        if (notifyTaskId != 0) {
            NotifyManager.cancelNotification(notifyTaskId, installNotifyId);
        }
        DownloadInfo args = task.args;
        if (args != null) {
            if (!TextUtils.isEmpty(args.packageName)) {
                // The receiver and onDownloadInstalled can both post code 2 for the same install.
                // The first one removes the entry; the second returns here with no notification
                // and no code 4.
                if (!pendingTasks.containsKey(args.packageName)) {
                    return;
                }
                pendingTasks.remove(args.packageName);
            }
            String str = appContext.getString(R.string.news_installed_notify_title, args.appName);
            String format = appContext.getString(R.string.news_installed_notify_body);
            String downloadedFile = FileDownloadManager.getInstance().getDownloadedFile(args.imageUrl);
            NotifyManager.showNotification(installedNotifyId, str, format, downloadedFile, str, true, new NotifyManager.NotifyCallback() {
                @Override
                public void onNotifyTapped(long notifyId) {
                    try {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // activity; the resulting exception is caught and nothing opens.
                        Intent intent = DockerApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(task.args.packageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        DockerApplication.getAppContext().startActivity(intent);
                    } catch (Throwable th) {
                    }
                    // Code 5 is posted after every tap, whether or not the launch succeeded.
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    message.obj = task.args.downloadId;
                    handler.sendMessage(message);
                }
            });
            // The cached template is looked up by downloadId. App and Mv templates are handled the
            // same way, and only the first item of each list is used.
            TemplateBase cachedTemplate = TemplateCacheUtil.get(args.downloadId);
            if (cachedTemplate == null || !(cachedTemplate instanceof TemplateApullApp)) {
                if (cachedTemplate != null && (cachedTemplate instanceof TemplateApullMv)) {
                    TemplateApullMv apullMv = (TemplateApullMv) cachedTemplate;
                    ApullMvItem apullMvItem = apullMv.mv_list.get(0);
                    // The item is flagged and the cache refreshed before the command runs, so a
                    // later installed event for the same item skips it; code 6 reports the
                    // auto-open.
                    if (apullMvItem != null && !TextUtils.isEmpty(apullMvItem.auto_extra_info) && !apullMvItem.auto_opened_in_ui) {
                        apullMvItem.auto_opened_in_ui = true;
                        TemplateCacheUtil.refresh(cachedTemplate);
                        Message message2 = handler.obtainMessage();
                        message2.what = 6;
                        message2.obj = task.args.downloadId;
                        handler.sendMessage(message2);
                        ApullCmdHandle.applyCmd(DockerApplication.getAppContext(), apullMvItem.auto_extra_info, apullMv, apullMvItem);
                    }
                }
            } else {
                // Same steps as the Mv branch above, applied to the first app_list item.
                TemplateApullApp apullApp = (TemplateApullApp) cachedTemplate;
                ApullAppItem apullAppItem = apullApp.app_list.get(0);
                if (apullAppItem != null && !TextUtils.isEmpty(apullAppItem.auto_extra_info) && !apullAppItem.auto_opened_in_ui) {
                    apullAppItem.auto_opened_in_ui = true;
                    TemplateCacheUtil.refresh(cachedTemplate);
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    message.obj = task.args.downloadId;
                    handler.sendMessage(message);
                    ApullCmdHandle.applyCmd(DockerApplication.getAppContext(), apullAppItem.auto_extra_info, apullApp, apullAppItem);
                }
            }
        }
        // Posted also when args is null, with a null obj.
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = args != null ? args.downloadId : null;
        handler.sendMessage(message);
    }

    /**
     * Hooks for codes 3, 4 and 5; they currently do nothing.
     */
    private void onInstallStart(String downloadId) {
    }

    private void onInstallFail(String downloadId) {
    }

    private void onInstallCancel(String downloadId) {
    }

    /**
     * Re-reads the template by downloadId and reports by its type; a missing template or any other
     * type is ignored.
     */
    private void reportAutoOpened(String str) {
        TemplateBase cachedTemplate = TemplateCacheUtil.get(str);
        if (cachedTemplate == null || !(cachedTemplate instanceof TemplateApullApp)) {
            if (cachedTemplate != null && (cachedTemplate instanceof TemplateApullMv)) {
                ApullReportManager.reportApullSspMvAutoOpened(NewsSDK.getContext(), (TemplateApullMv) cachedTemplate);
            }
        } else {
            ApullReportManager.reportApullSspAppAutoOpened(NewsSDK.getContext(), (TemplateApullApp) cachedTemplate);
        }
    }

    /**
     * Each listener callback only forwards to the handler, so all pendingTasks changes happen on
     * the handler's thread; the int of onDownloadInstalled is ignored.
     */
    @Override
    public void onDownloadQueued(String s, DownloadTaskInfo downloadInfo) {
        handler.obtainMessage(0, downloadInfo).sendToTarget();
    }

    @Override
    public void onDownloadReady(String s, DownloadTaskInfo downloadInfo) {
        handler.obtainMessage(1, downloadInfo).sendToTarget();
    }

    @Override
    public void onDownloadInstalled(String s, DownloadTaskInfo downloadInfo, int i) {
        handler.obtainMessage(2, downloadInfo).sendToTarget();
    }
    /**
     * The remaining callbacks have empty bodies.
     */
    @Override
    public void onDownloadCancelled(String str, DownloadTaskInfo downloadInfo) {
    }

    @Override
    public void onDownloadError(String s, DownloadTaskInfo downloadInfo) {
    }

    @Override
    public void onDownloadPaused(String s, DownloadTaskInfo downloadInfo) {
    }

    @Override
    public void onDownloadQueuedWithCode(String str, DownloadTaskInfo downloadInfo, int i2) {
    }

    @Override
    public void onDownloadReadyWithCode(String str, DownloadTaskInfo downloadInfo, int i2) {
    }

    @Override
    public void onDownloadRemoved(String s, DownloadTaskInfo downloadInfo) {
    }

    @Override
    public void onDownloadResumed(String s, DownloadTaskInfo downloadInfo) {
    }

    @Override
    public void onDownloadUpdated(String s, DownloadTaskInfo downloadInfo) {
    }
}
