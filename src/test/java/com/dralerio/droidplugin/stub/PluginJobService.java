package com.dralerio.droidplugin.stub;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** A plug-in's own job service: keeps the parameters of the job it runs. */
public class PluginJobService extends JobService {
    static JobParameters running;

    @Override
    public boolean onStartJob(JobParameters params) {
        running = params;
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
