package com.qihoo360.newssdk.apull.control.sync;

/**
 * Views told of the host's app download progress by DownloadSatusManager.
 */
public interface DownloadSyncInterface {
    void onDownload(String downloadid);

    void onProgressUpdate(String downloadid, int progress);

    void onDownloadFinished(String downloadid);

    void onDownloadFailed(String downloadid, int reason);

    void onDownloadPaused(String downloadid);

    void onDownloadResumed(String downloadid);

    void onDownloadCanceled(String downloadid);

    void onStartInstallApk(String downloadid);

    void onInstallingApk(String downloadid);

    void onApkInstalled(String downloadid, int type);

    void onApkInstallFailed(String downloadid);
}
