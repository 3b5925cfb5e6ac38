package com.qihoo.sdk.report;

import android.os.Process;

/**
 * A unit of report work run on a worker thread; a background task runs at background priority.
 * Nothing it throws escapes to the thread.
 */
public abstract class ReportTask implements Runnable {
    private final boolean background;

    public ReportTask(boolean background) {
        this.background = background;
    }

    public abstract void doTask();

    @Override
    public final void run() {
        if (background) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            } catch (Throwable t) {
            }
        }
        try {
            doTask();
        } catch (Throwable t) {
            com.qihoo.sdk.report.common.Utils.logError("ReportTask", "", t);
        }
    }
}
