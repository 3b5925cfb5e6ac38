/*
 * Launches the system installer for a downloaded APK and reports each stage to an
 * ApkInstallListener. install records the task by package name and calls launchInstall.
 * launchInstall fires onInstallStarting, schedules onInstallLaunched two seconds later, then
 * starts the installer activity. A PACKAGE_ADDED receiver later calls onInstallCompleted and
 * removes the entry; InstallCheckTask reads and removes entries in the same map. release
 * unregisters the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApkInstaller {

    final Context appContext;

    final ApkInstallListener listener;

    private final InstallHandler handler;

    /**
     * Package-private and concurrent because InstallCheckTask also checks and removes entries
     * here.
     */
    Map<String, DownloadTaskInfo> pendingTasks = new ConcurrentHashMap<>();

    private InstallPackageReceiver receiver;

    public ApkInstaller(Context context, ApkInstallListener listener) {
        this.appContext = context;
        this.listener = listener;
        // The handler's handleMessage is empty; it is used only to post the delayed
        // onInstallLaunched callback on the constructing thread's looper.
        handler = new InstallHandler(this);
        try {
            if (receiver == null) {
                receiver = new InstallPackageReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                // PACKAGE_REMOVED is matched by the filter, but the receiver acts only on ADDED.
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                appContext.registerReceiver(receiver, filter);
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * iType is set to 1 on both paths. If launchInstall throws, the entry is removed so no
     * completion follows, although onInstallStarting may already have been called.
     */
    public void install(DownloadTaskInfo task) {
        pendingTasks.put(task.args.packageName, task);
        try {
            task.iType = 1;
            launchInstall(task);
        } catch (Exception e) {
            task.iType = 1;
            pendingTasks.remove(task.args.packageName);
        }
    }

    /**
     * A second call finds receiver null and does nothing; failures while unregistering are
     * swallowed.
     */
    public void release() {
        try {
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * Only tracked packages complete, and removal after the callback stops a repeated broadcast
     * from completing the task twice.
     */
    private void onPackageAdded(String packageName) {
        DownloadTaskInfo task = pendingTasks.get(packageName);
        if (task != null) {
            listener.onInstallCompleted(task);
            pendingTasks.remove(task.args.packageName);
        }
    }

    /**
     * Order: onInstallStarting, then onInstallLaunched scheduled 2000 ms later, then the activity
     * start. Once scheduled, the delayed callback runs even if startActivity throws.
     */
    final void launchInstall(final DownloadTaskInfo task) {
        listener.onInstallStarting(task);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInstallLaunched(task);
            }
        }, 2000);
        File file = new File(task.fileSavePath);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From API 24 a FileProvider content URI with a read grant replaces the file URI used
            // below.
            intent.setDataAndType(FileProvider.getUriForFile(DockerApplication.getAppContext(), "com.qihoo.magicmutiple".concat(".fileprovider"), file), "application/vnd.android.package-archive");
        } else {
            intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Needed because the start comes from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DockerApplication.getAppContext().startActivity(intent);
    }

    static class InstallHandler extends Handler {
        final WeakReference<ApkInstaller> ownerRef;

        public InstallHandler(ApkInstaller owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Extracts the package name from the broadcast data and completes only on PACKAGE_ADDED.
     */
    class InstallPackageReceiver extends BroadcastReceiver {
        private InstallPackageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = null;
            Uri uri = intent.getData();
            if (uri != null) {
                packageName = uri.getSchemeSpecificPart();
            }
            if (!TextUtils.isEmpty(packageName)) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    onPackageAdded(packageName);
                }
            }
        }
    }

    public interface ApkInstallListener {
        void onInstallLaunched(DownloadTaskInfo downloadInfo);

        void onInstallStarting(DownloadTaskInfo downloadInfo);

        void onInstallCompleted(DownloadTaskInfo downloadInfo);
    }

}
