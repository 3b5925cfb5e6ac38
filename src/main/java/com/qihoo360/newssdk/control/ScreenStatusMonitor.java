/*
 * On each screen-on broadcast, waits a random 0 to 59 seconds and then asks the channel, policy,
 * location and sqid managers to run their screen-on work, in that order. init registers the
 * receiver after dropping any earlier registration. handleScreenOn schedules the work on a Handler
 * that is created on first use.
 */
package com.qihoo360.newssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.local.LocationManager;
import com.qihoo360.newssdk.control.policy.PolicyConfig;

import java.util.Random;

public class ScreenStatusMonitor {
    private static final String TAG = "ScreenStatusMonitor";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (DEBUG) {
                    Log.d(TAG, "screen-on");
                }
                handleScreenOn();
            }
        }
    };

    private static Handler mHandler = null;

    public static void init(Context context) {
        if (DEBUG) {
            Log.d(TAG, "init");
        }

        // Unregistering first keeps a repeated init from registering the same receiver twice. The
        // exception a first call raises is swallowed in uninit.
        uninit(context);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(mScreenReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "register screen on monitor e:" + e.toString());
        }
    }

    public static void uninit(Context context) {
        try {
            context.unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
        }
    }

    private static void handleScreenOn() {
        if (DEBUG) {
            Log.d(TAG, "handleScreenOn");
        }

        // nextInt(60) gives 0 to 59, so the delay is 0 to 59 seconds; for example, a draw of 37
        // posts the work after 37000 ms.
        long delaySeconds = new Random(System.currentTimeMillis()).nextInt(60);
        if (mHandler == null) {
            // new Handler() binds to the looper of the calling thread. Here that is the thread
            // running onReceive, which is the main thread for a receiver registered without a
            // Handler.
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    Log.d(TAG, "handleScreenOn delay");
                }
                // Each screen-on posts its own runnable, so several quick screen-ons run this
                // sequence several times.
                NewsChannelManager.handleScreenOn();
                PolicyConfig.handleScreenOn();
                LocationManager.handleScreenOn();
                SqidManager.handleScreenOn();
            }
        }, delaySeconds * 1000);
    }

}
