/*
 * Forwards job-scheduling calls from a plug-in process to PluginManagerClient and tags each call
 * with the default vuid from DockerClient. getJobInfo and getAllPendingJobs are keyed by the
 * package name of the plug-in application loaded in this process. The cancel and schedule calls
 * are keyed by the process name instead. One lazily created instance is shared through
 * android.util.Singleton.
 */
package com.dralerio.droidplugin.client;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Singleton;

import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.util.List;

public class JobSchedulerClient {

    /**
     * Singleton.get() calls create() once and caches the result, so every caller gets the same
     * client.
     */
    private static final Singleton<JobSchedulerClient> instance = new Singleton<JobSchedulerClient>() {
        @Override
        protected JobSchedulerClient create() {
            return createInstance();
        }

        protected JobSchedulerClient createInstance() {
            return new JobSchedulerClient();
        }
    };

    public static JobSchedulerClient getInstance() {
        return instance.get();
    }

    private JobSchedulerClient() {

    }

    /**
     * Returns null if no plug-in application is loaded in this process yet, as well as when no job matches.
     */
    public JobInfo getJobInfo(int jobId){
        Application application = PluginProcessManager.peekApplication(PluginProcessManager.getPluginPackageName());
        if (application != null) {
            return PluginManagerClient.getInstance().getPendingJob(jobId, application.getPackageName(), DockerClient.getDefaultVuid());
        }
        return null;
    }

    /**
     * Like getJobInfo, this returns null rather than an empty list when no plug-in application is
     * loaded in this process yet.
     */
    public List<JobInfo> getAllPendingJobs(){
        Application application = PluginProcessManager.peekApplication(PluginProcessManager.getPluginPackageName());
        if (application != null) {
            return PluginManagerClient.getInstance().getAllPendingJobs(application.getPackageName(), DockerClient.getDefaultVuid());
        }
        return null;
    }

    public void cancelJob(int jobId){
        PluginManagerClient.getInstance().cancelJob(jobId, DockerClient.getProcessName(), DockerClient.getDefaultVuid());
    }

    public void cancelAll(){
        PluginManagerClient.getInstance().cancelAllJob(DockerClient.getProcessName(), DockerClient.getDefaultVuid());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int schedule(JobInfo job){
        int jobId = job.getId();
        String pkgName = job.getService().getPackageName();
        String clsName = job.getService().getClassName();
        PersistableBundle pbundle = job.getExtras();
        try {
            return PluginManagerClient.getInstance().scheduleJob(jobId, pkgName, clsName, pbundle, DockerClient.getProcessName(), DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // On remote failure the caller gets the platform failure result.
        return JobScheduler.RESULT_FAILURE;
    }

    /**
     * Passes the whole JobInfo on, unlike schedule, which sends only selected fields.
     */
    public void registerJob(JobInfo job) {
        PluginManagerClient.getInstance().scheduleJobRunService(job);
    }

}
