package com.qihoo.sdk.report.task;

import android.content.Context;

import com.qihoo.sdk.report.common.SdkConfig;

/** Runs before each send: picks up the current server settings. */
public class PreSendTask {
    public static void run(Context context) {
        SdkConfig.load(context);
    }
}
