package com.qihoo360.newssdk.apull.control.sync;

/**
 * Listeners of the MV SDK's apk download events (MvDownloadStatusManager).
 */
public interface MvDownloadSyncInterface {
    void onApkDownloadStart(String key);

    void onApkDownloadProgress(String key, int progress);

    void onApkDownloadPaused(String key);

    void onApkDownloadContinued(String key);

    void onApkDownloadCompleted(String key);

    void onApkDownloadFailed(String key);

    void onApkDownloadCanceled(String key);

    void onApkInstallCompleted(String key, String packageName);
}
