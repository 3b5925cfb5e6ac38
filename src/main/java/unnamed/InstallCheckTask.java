/*
 * Tries ApkInstaller2.install on the file. On success it checks with PackageUtil that the package
 * is really installed and, if so, completes the pending task through the installer's listener. If
 * the package is missing or the install fails, it falls back to the system installer through
 * launchInstall. All three fields must be set before run, because no constructor fills them.
 */
package unnamed;

import com.qihoo360.newssdk.utils.PackageUtil;

import java.io.File;

class InstallCheckTask implements Runnable {
    DownloadTaskInfo task;
    ApkInstaller installer;
    File file;

    @Override
    public void run() {
            ApkInstaller2.install(file, task.args.packageName, new ApkInstaller2.InstallCallback() {
                @Override
                public void onSuccess() {
                    if (PackageUtil.isPkgInstalled(installer.appContext, task.args.packageName)) {
                        // The containsKey check stops a second completion when
                        // InstallPackageReceiver has already consumed the entry.
                        if (installer.pendingTasks.containsKey(task.args.packageName)) {
                            installer.listener.onInstallCompleted(task);
                            installer.pendingTasks.remove(task.args.packageName);
                        }
                    } else {
                        installer.launchInstall(task);
                    }
                }

                @Override
                public void onFailure() {
                    installer.launchInstall(task);
                }
            });
        }
}
