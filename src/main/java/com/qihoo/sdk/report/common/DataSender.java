package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo.sdk.report.network.NetworkReporter;
import com.qihoo.sdk.report.storage.DataFile;

/**
 * Sends the packages waiting in the data file and tells whether anything is still to be sent.
 */
public class DataSender {
    public static void init(Context context) {
        SdkConfig.init(context);
        if (!ReportDatabase.isInitialized()) {
            ReportDatabase.init(context);
        }
    }

    public static void send(Context context) {
        if (DataFile.hasNext(context)) {
            NetworkReporter.sendNextPackage();
        }
    }

    public static boolean hasPending(Context context) {
        return DataFile.hasNext(context) || ReportDatabase.count(context) > 0;
    }
}
