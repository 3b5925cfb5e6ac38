package com.qihoo360.newssdk.control.sync;

import android.os.Bundle;

/**
 * Told by LoginStatusManager of the host's login results.
 */
public interface LoginSyncInterface {
    void onSuccess(Bundle extras);

    void onFail(int errorCode, Bundle extras);

    void onLogout(Bundle extras);
}
