/*
 * Keeps the SDK's sqid value current. init loads the stored value into NewsSDK. A network request
 * replaces the value in both the preferences and NewsSDK when a response arrives. handleScreenOn,
 * called from the screen-on monitor, requests at most once per interval, while queryNetwork
 * requests without any time check.
 */
package com.qihoo360.newssdk.control;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.LoginSyncInterface;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.SqidRequestManager;

public class SqidManager {
    private static final LoginSync loginSync = new LoginSync();

    public static void init(Context context) {
        // Loads the persisted value so that NewsSDK has a sqid before any network reply arrives.
        NewsSDK.setSqid(NewsSdkStatus.getCurrentSqid(context));
        LoginStatusManager.register(loginSync);
    }

    public static void uninit(Context context) {
    }

    public static void handleScreenOn() {
        queryNetworkWithTimeCheck();
    }

    private static void queryNetworkWithTimeCheck() {
        long now = System.currentTimeMillis();
        // query at most once every 6 hours
        if (Math.abs(now - NewsSdkStatus.getLastQueryedSqidTime(NewsSDK.getContext())) > 21600000L) {
            // The time is saved before the request is sent, so a request that fails or never
            // answers still holds off the next attempt for the full interval.
            NewsSdkStatus.setLastQueryedSqidTime(NewsSDK.getContext(), now);
            SqidRequestManager.requestSqid(NewsSDK.getContext(), new SqidRequestManager.Listener() {
                @Override
                public void onResponse(final String sqid) {
                    // The value is written to preferences first, so it outlives the process, and
                    // then published to NewsSDK.
                    NewsSdkStatus.setCurrentSqid(NewsSDK.getContext(), sqid);
                    NewsSDK.setSqid(sqid);
                }
            });
        }
    }

    public static void queryNetwork() {
        SqidRequestManager.requestSqid(NewsSDK.getContext(), new SqidRequestManager.Listener() {
            @Override
            public void onResponse(final String sqid) {
                NewsSdkStatus.setCurrentSqid(NewsSDK.getContext(), sqid);
                NewsSDK.setSqid(sqid);
            }
        });
    }

    static class LoginSync implements LoginSyncInterface {

        private LoginSync() {
        }

        @Override
        public void onSuccess(Bundle bundle) {
        }

        @Override
        public void onFail(int code, Bundle bundle) {
        }

        @Override
        public void onLogout(Bundle bundle) {
        }
    }
}
