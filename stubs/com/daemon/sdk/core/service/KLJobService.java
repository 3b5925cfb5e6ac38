package com.daemon.sdk.core.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.KeepAliveManager;

/**
 * Stand-in for the keep-alive SDK's wake-up job service (com.daemon.sdk), which can't be had.
 * Each job JobSchedulerHelper schedules starts the daemon service again.
 */
public class KLJobService extends JobService {

    public static final long JOB_PERIOD = 15 * 60 * 1000L;

    public static final long JOB_LATENCY = 60 * 1000L;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (KeepAliveManager.getInstance().getListener() != null) {
            KeepAliveManager.getInstance().launchDaemon(params.getJobId());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
