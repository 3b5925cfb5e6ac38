package com.qihoo360.newssdk.apull.control.sync;

/**
 * Listeners of clicks on the host's download notifications (DownloadNotifySatusManager).
 */
public interface DownloadNotifySyncInterface {
    void onDownloadedNotifyClicked(String downloadid);

    void onInstalledNotifyClicked(String downloadid);
}
