package com.qihoo360.newssdk.control.sync;

/**
 * Told by ShareStatusManager of the host's share results.
 */
public interface ShareSyncInterface {
    void onSuccess();

    void onFail(int errorCode);
}
