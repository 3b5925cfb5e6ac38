/*
 * Stands in for plugin JobServices. The system binds this service, and each startJob is matched by
 * its host job id to a stored plugin job record. The plugin's own service is then bound and
 * started with parameters rewritten to carry the plugin's job id. JobConnection works on both
 * sides of that bind: as a ServiceConnection it receives the plugin service and starts it, and as
 * an IJobCallback it relays the plugin's replies to the system under the host id. jobConnections,
 * locked on itself, keeps one connection per host id from a successful bind until unbindJobService
 * removes it.
 */
package com.dralerio.droidplugin.service.proxy;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.dralerio.droidplugin.client.IBindService;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.util.HashMap;

import lanrovex.JobParametersRef;
import lanrovex.PluginJobKey;
import lanrovex.PluginJobValue;

/**
 * Receives jobs scheduled on behalf of plugins and forwards them to the plugin's own JobService.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DockerJobProxy extends Service {
    /**
     * Maps the host job id to its live connection, and every read and write locks this map. An
     * entry means a run for that id is in progress, so a second startJob with the same id is
     * refused.
     */
    private final HashMap<Integer, JobConnection> jobConnections = new HashMap<Integer, JobConnection>();
    /**
     * One stub serves every bind, so all calls from the system share the map above.
     */
    private final IJobService binder = new JobServiceStub();
    /**
     * Set in onCreate, which the service lifecycle runs before onBind; startJob uses it to cancel
     * host jobs that cannot be started.
     */
    private JobScheduler jobScheduler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder.asBinder();
    }

    @Override
    public void onCreate() {
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    class JobServiceStub extends IJobService.Stub {

        @Override
        public void startJob(JobParameters jobParameters) throws RemoteException {
            // This is the host id the system scheduled, not the plugin's own id, and every lookup
            // in this class is keyed by it.
            int jobId = jobParameters.getJobId();
            Log.i("DOCKER_JOB_SCHEDULER", "startJob :" + jobId);
            // The system's callback is read out of the parameters by reflection before they are
            // rewritten below, so refusals and relayed replies still reach the system.
            IJobCallback callback = IJobCallback.Stub.asInterface(JobParametersRef.callback.get(jobParameters));
            Pair<PluginJobKey, PluginJobValue> pair = findJobEntry(jobId);
            if (pair == null) { // 找不到Job记录
                // Without a record there is nothing to start, so the host job is cancelled as well
                // as refused.
                rejectJob(callback, jobId);
                jobScheduler.cancel(jobId);
            } else if (!PluginPackageManager.getInstance().isPackageInstalled(pair.first.packageName, pair.first.userId)) {
                // A plugin not installed for that user is refused for this run only; unlike the
                // missing-record case, the host job stays scheduled.
                rejectJob(callback, jobId);
            } else {
                synchronized (jobConnections) {
                    JobConnection conn = jobConnections.get(jobId);
                    if (conn == null) {
                        conn = new JobConnection(jobId, callback, jobParameters);
                        // Hand the plugin its own job id and route its callbacks through this connection
                        JobParametersRef.jobId.set(jobParameters, pair.first.jobId);
                        // The connection keeps this same parameters object, so the plugin's
                        // startJob later sees the plugin id and replies to the connection.
                        // Example: host id 1001 for plugin job 7 leaves the parameters saying 7,
                        // and a later jobFinished(7, true) from the plugin reaches the system as
                        // jobFinished(1001, true).
                        JobParametersRef.callback.set(jobParameters, conn.asBinder());
                        Log.i("DOCKER_JOB_SCHEDULER", "connectService :" + jobId);
                        if (bindJobService(pair.first, pair.second, conn)) {
                            // If the connection fails quickly, its unbindJobService waits on this
                            // same lock, so it removes the entry only after this put.
                            jobConnections.put(jobId, conn);
                        } else {
                            // A failed bind refuses the run, cancels the host job and drops the
                            // plugin's stored job through the package manager.
                            rejectJob(callback, jobId);
                            jobScheduler.cancel(jobId);
                            PluginPackageManager.getInstance().cancelJob(pair.first.jobId, pair.first.packageName, pair.first.userId);
                        }
                    } else {
                        // A connection already exists for this id, so the duplicate start is
                        // refused and the running one is left alone.
                        rejectJob(callback, jobId);
                    }
                }
            }
        }

        @Override
        public void stopJob(JobParameters jobParameters) throws RemoteException {
            int jobId = jobParameters.getJobId();
            Log.i("DOCKER_JOB_SCHEDULER", "stopJob :" + jobId);
            JobConnection conn;
            synchronized (jobConnections) {
                // Only the lookup holds the lock; the stop call into the plugin below is made
                // outside it.
                conn = jobConnections.get(jobId);
            }
            if (conn != null) {
                // Nothing happens when no connection exists, for example after a refused start or
                // after the job already finished.
                conn.stopPluginJob();
            }
        }

        // Later JobService calls go to the plug-in's service of that job, when it is bound.
        private IJobService remoteServiceOf(JobParameters jobParameters) {
            synchronized (jobConnections) {
                JobConnection conn = jobConnections.get(jobParameters.getJobId());
                // Null both when no connection exists and while the bind has not yet delivered the
                // plugin's service, so the three forwarding methods below drop the call in either
                // case.
                return conn != null ? conn.remoteJobService : null;
            }
        }

        @Override
        public void onNetworkChanged(JobParameters jobParameters) throws RemoteException {
            IJobService remote = remoteServiceOf(jobParameters);
            if (remote != null) {
                remote.onNetworkChanged(jobParameters);
            }
        }

        @Override
        public void getTransferredDownloadBytes(JobParameters jobParameters, JobWorkItem item) throws RemoteException {
            IJobService remote = remoteServiceOf(jobParameters);
            if (remote != null) {
                remote.getTransferredDownloadBytes(jobParameters, item);
            }
        }

        @Override
        public void getTransferredUploadBytes(JobParameters jobParameters, JobWorkItem item) throws RemoteException {
            IJobService remote = remoteServiceOf(jobParameters);
            if (remote != null) {
                remote.getTransferredUploadBytes(jobParameters, item);
            }
        }
    }

    private Pair<PluginJobKey, PluginJobValue> findJobEntry(int jobId) {
        // Returns the plugin's key and value for the host id, or null, which startJob handles by
        // refusing the run and cancelling the host job.
        return PluginPackageManager.getInstance().getJobInfo(jobId);
    }

    private void rejectJob(IJobCallback callback, int jobId) {
        try {
            // Acknowledges the start as not ongoing and then finishes without rescheduling, so the
            // system ends this run at once. A RemoteException only prints its stack trace.
            callback.acknowledgeStartMessage(jobId, false);
            callback.jobFinished(jobId, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean bindJobService(PluginJobKey key, PluginJobValue value, JobConnection conn) {
        // Builds an explicit intent from the plugin's package and the recorded service class and
        // binds it for the recorded user with auto-create. The null is cast to ServiceInfo to pick
        // this overload, and the boolean result decides whether startJob stores the connection.
        return PluginPackageManager.getInstance().bindService((ServiceInfo) null, new Intent().setComponent(new ComponentName(key.packageName, value.className)),
                conn, Context.BIND_AUTO_CREATE, key.userId);
    }

    private void unbindJobService(JobConnection conn) {
        synchronized (jobConnections) {
            // Removal and unbind happen under the map lock, so startJob never sees a connection
            // that is half removed. Unbind failures are ignored, which lets the several end paths
            // of one connection call this more than once.
            jobConnections.remove(conn.jobId);
            try {
                PluginPackageManager.getInstance().unbindService(conn);
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    /**
     * Serves as the ServiceConnection for one plugin bind and as the callback handed to the
     * plugin. It relays every reply to the system's callback under the host job id and ignores the
     * job id the plugin passes.
     */
    class JobConnection extends IJobCallback.Stub implements ServiceConnection {

        public final int jobId;
        public final IJobCallback callback;
        public final JobParameters parameters;

        /**
         * Null until onServiceConnected resolves the plugin's service, and null again after a
         * disconnect.
         */
        private IJobService remoteJobService;
        private boolean stopRequested;

        public JobConnection(int jobId, IJobCallback callback, JobParameters parameters) {
            this.jobId = jobId;
            this.callback = callback;
            this.parameters = parameters;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) throws RemoteException {
            Log.i("DOCKER_JOB_SCHEDULER", "acknowledgeStartMessage :" + jobId);
            // The system knows the job by its host id only, as in dequeueWork.
            callback.acknowledgeStartMessage(this.jobId, ongoing);
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) throws RemoteException {
            Log.i("DOCKER_JOB_SCHEDULER", "acknowledgeStopMessage :" + jobId);
            callback.acknowledgeStopMessage(this.jobId, reschedule);
        }

        @Override
        public JobWorkItem dequeueWork(int jobId) throws RemoteException {
            // An empty queue means the plugin has no more work, so the run is finished without
            // reschedule and the plugin is unbound before null is handed back.
            JobWorkItem work = callback.dequeueWork(this.jobId);
            if (work == null) {
                finishWork();
            }
            return work;
        }

        @Override
        public boolean completeWork(int jobId, int workId) throws RemoteException {
            return callback.completeWork(this.jobId, workId);
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) throws RemoteException {
            Log.i("DOCKER_JOB_SCHEDULER", "jobFinished :" + jobId);
            callback.jobFinished(this.jobId, reschedule);
            // The job is over: the next run of this host id binds afresh.
            unbindJobService(this);
        }

        // The calls below also use the host job id, for the same reason as dequeueWork.
        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) throws RemoteException {
            callback.acknowledgeGetTransferredDownloadBytesMessage(this.jobId, workId, bytes);
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) throws RemoteException {
            callback.acknowledgeGetTransferredUploadBytesMessage(this.jobId, workId, bytes);
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) throws RemoteException {
            callback.updateEstimatedNetworkBytes(this.jobId, item, downloadBytes, uploadBytes);
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) throws RemoteException {
            callback.updateTransferredNetworkBytes(this.jobId, item, downloadBytes, uploadBytes);
        }

        @Override
        public void setNotification(int jobId, int notificationId, android.app.Notification notification, int jobEndNotificationPolicy) throws RemoteException {
            callback.setNotification(this.jobId, notificationId, notification, jobEndNotificationPolicy);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("DOCKER_JOB_SCHEDULER", "onServiceConnected :" + name);
            IBindService bindService = IBindService.Stub.asInterface(service);
            try {
                // The bound binder wraps the plugin's service, and the JobService interface comes
                // from its inner binder. A RemoteException leaves remoteJobService null.
                remoteJobService = IJobService.Stub.asInterface(bindService.getServiceBinder());
                Log.i("DOCKER_JOB_SCHEDULER", "onServiceConnected IJobService  :" + remoteJobService);
            } catch (RemoteException e) {
                // ignore
            }
            if (remoteJobService == null) {
                // With no usable service there is nothing to stop in the plugin, so this only
                // unbinds; abortJob then ends the system's run without reschedule.
                stopPluginJob();
                abortJob();
            } else {
                try {
                    // Receives the parameters rewritten in startJob, which carry the plugin job id
                    // and this connection as callback.
                    remoteJobService.startJob(parameters);
                } catch (RemoteException e) {
                    // If the plugin's startJob fails, the system's run is ended and the bind
                    // released.
                    abortJob();
                    unbindJobService(JobConnection.this);
                    e.printStackTrace();
                    Log.i("DOCKER_JOB_SCHEDULER", "onServiceConnected Fail  :" + e.getMessage());
                }

            }
        }

        private void finishWork() {
            try {
                // Errors are swallowed so that the unbind below still runs.
                callback.jobFinished(jobId, false);
            } catch (Throwable e) {
                //Ignore
            }
            unbindJobService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later forwards are dropped and stopPluginJob no longer calls into the plugin, while
            // the map entry remains until an end path unbinds it.
            remoteJobService = null;
        }

        /**
         * Sends nothing to the system callback itself; a stop reply reaches the system only if the
         * plugin calls acknowledgeStopMessage.
         */
        public void stopPluginJob() {
            if (!stopRequested) {
                stopRequested = true;
            }
            if (remoteJobService != null) {
                try {
                    remoteJobService.stopJob(parameters);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            unbindJobService(this);
        }

        private void abortJob() {
            try {
                // Ends the system's run without reschedule, ignoring any error, then unbinds.
                callback.jobFinished(jobId, false);
            } catch (Throwable e) {
            }
            unbindJobService(this);
        }
    }


}
