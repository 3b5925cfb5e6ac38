/*
 * Starts the download and install of a LoadFileInfo, asking for confirmation on some network
 * types. showInstallDialog branches on the network type: 99 shows a connection-failed toast, 1
 * downloads at once, and any other value shows a dialog first. downloadAndInstall works on a new
 * thread: it downloads with UpdateDownloader and copies the result to the configured path. The
 * file is then installed into the plugin container or handed to the system installer. Toasts are
 * posted to the main looper from that thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dralerio.droidplugin.pm.IPackageInstallCallback;
import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.loan.LoadFileInfo;
import com.qihoo.magicmutiple.R;

import java.io.File;

/**
 * 文件下载安装
 */
public class DownloadInstallHelper {
    private static final String logTag = DownloadInstallHelper.class.getSimpleName();
    /**
     * 文件下载提示框（非wifi下使用）
     */
    public static void showInstallDialog(Activity activity, LoadFileInfo fInfo, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Same as the five-argument form without a progress listener.
        showInstallDialog(activity,fInfo,confirmListener,cancelListener,null);
    }

    public static void showInstallDialog(Activity activity, LoadFileInfo fInfo, View.OnClickListener confirmListener, View.OnClickListener cancelListener, final UpdateDownloader.ProgressListener progressListener) {

        byte connectionType = NetworkUtils.getNetworkType(DockerApplication.getAppContext());
        if (connectionType == 99) {
            Toast.makeText(DockerApplication.getAppContext(), R.string.clean_dialog_connect_network_failed, Toast.LENGTH_SHORT).show();
        } else if (connectionType == 1) {
            downloadAndInstall(fInfo, progressListener);
            if (confirmListener != null) {
                // On the immediate path the confirm listener receives a null view, so listeners
                // must allow that.
                confirmListener.onClick(null);
            }
        } else {
            final CommonDialog dialog = new CommonDialog(activity, R.string.download_notwifi_title, R.string.download_notwifi_tips);
            // The dialog cannot be dismissed by back or outside taps, and the option button is
            // hidden, so only OK or cancel close it.
            dialog.setCancelable(false);
            dialog.getButtonBar().getButtonOption().setVisibility(View.GONE);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadAndInstall(fInfo,progressListener);
                    // Dismissal is guarded so that a dialog belonging to an invalid activity is
                    // not touched, while the download itself has already started.
                    if (!DensityUtils.isActivityInvalid(activity)) {
                        dialog.dismiss();
                    }
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });

            dialog.show();

        }
    }

    private static void downloadAndInstall(final LoadFileInfo fInfo, final UpdateDownloader.ProgressListener progressListener) {
        // Toasts must run on the main thread, so the worker posts them through this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context appContext = DockerApplication.getAppContext();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, appContext.getString(R.string.start_download, fInfo.getName()), Toast.LENGTH_SHORT).show();
                    }
                });
                final UpdateDownloader downloader = new UpdateDownloader(appContext, fInfo);
                if (progressListener != null) {
                    downloader.setListener(progressListener);
                }

                // download() blocks on this worker thread.
                if (downloader.download()) {
                    String path = downloader.getLocalPath();
                    File dest = new File(fInfo.getPath());
                    FileUtils.copy(new File(path),dest);
                    if (fInfo.isPluginInstall()) {
                        File dir = new File(appContext.getFilesDir(), "Update");
                        // When installPlugin returns null, the copied file itself is installed.
                        String apkPackagePath = ApkExtractor.installPlugin(appContext, dest.getPath(), dir, fInfo.getName());
                        if (apkPackagePath == null) {
                            apkPackagePath = dest.getPath();
                        }
                        Log.i(logTag, "will install:" + apkPackagePath);
                        // Install progress is only logged, and the final success or failure is
                        // shown as a toast on the main thread.
                        UserPluginHelper.installPackage(appContext, apkPackagePath, new IPackageInstallCallback() {
                            @Override
                            public IBinder asBinder() {
                                return null;
                            }

                            @Override
                            public void onStarted(String packageName) {
                                Log.i(logTag, "onStarted:" + packageName);
                            }

                            @Override
                            public void onProgress(String packageName, int progress) {
                                Log.d(logTag, "onProgress:" + packageName + "->" + progress);
                            }

                            @Override
                            public void onFinished(String packageName, final boolean success) {
                                Log.i(logTag, "onFinished:" + packageName + "->" + success);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DockerApplication.getAppContext(), success ? R.string.toolbox_install_success : R.string.toolbox_install_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                        // This toast is posted right after installPackage is called, independent
                        // of the later onFinished result.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DockerApplication.getAppContext(), R.string.toolbox_apk_success, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        // NEW_TASK is needed because the installer is started from the application
                        // context, not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From Android N on, file URIs cannot be shared with other apps, so a
                        // FileProvider content URI with a read grant is used. Its authority must
                        // match the provider declared in the manifest.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(DockerApplication.getAppContext(), "com.qihoo.magicmutiple" + ".fileprovider", dest);
                            intent.setDataAndType(contentUri,
                                    "application/vnd.android.package-archive");
                        } else {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(dest),
                                    "application/vnd.android.package-archive");
                        }
                        DockerApplication.getAppContext().startActivity(intent);
                    }
                } else {
                    // On failure, any listener is reset with (0, 0) on the worker thread before
                    // the toast.
                    if (progressListener != null) {
                        progressListener.onProgress(0L, 0L);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The downloader's own error message is shown when present, otherwise
                            // a generic failure text.
                            if (TextUtils.isEmpty(downloader.errorMessage)) {
                                Toast.makeText(DockerApplication.getAppContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DockerApplication.getAppContext(), downloader.errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }
        }).start();
    }
}
