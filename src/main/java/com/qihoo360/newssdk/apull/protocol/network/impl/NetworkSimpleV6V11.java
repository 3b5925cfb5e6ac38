/*
 * Posts a report message to the report's URI on the shared executor without reporting back to any
 * caller. fetchImpl takes the message from a ReportApull and serializes it. ProtocolRequest sends
 * it; a reply with data only triggers a debug log. Exceptions are caught, logged in debug builds
 * and otherwise dropped.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApull;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;

public class NetworkSimpleV6V11 extends ApullNetworkReportBase {
    private final String mTag;
    private final Context mContext;
    private final ApullReportBase mReport;

    public NetworkSimpleV6V11(Context context, String tag, ApullReportBase report) {
        mContext = context.getApplicationContext();
        mTag = tag;
        mReport = report;
    }

    @Override
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        // startTime and endTime are used only for debug logging.
        final long startTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(mTag, "NetworkSimpleV6V11 fetch begin " + startTime);
            Log.d(mTag, "NetworkSimpleV6V11 fetch uri: " + mReport.getURI());
        }

        // The cast assumes mReport is a ReportApull; a null message throws at toByteArray and is
        // caught below.
        RequestMessage iMessage = ((ReportApull) mReport).getApullReportMessage();

        ProtocolRequest req = new ProtocolRequest(mReport.getURI(), null, false);
        try {
            // Blocks until ProtocolRequest returns; the reply is checked only for being non-null
            // with data.
            ProtocolRequest.CheckResult reqResult = req.query(iMessage.toByteArray());
            if (reqResult != null && reqResult.mData != null && DEBUG)
                Log.d(mTag, "NetworkSimpleV6V11 fetchImpl ok");
        } catch (Exception e) {
            if (DEBUG)
                Log.e(mTag, e.toString());
        }

        final long endTime = System.currentTimeMillis();
        if (DEBUG)
            Log.d(mTag, "NetworkSimpleV6V11 fetch end " + endTime);
    }
}
