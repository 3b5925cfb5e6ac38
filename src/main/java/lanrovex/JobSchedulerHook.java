/*
 * Intercepts calls to the job scheduler service so that jobs scheduled by plug-in code are
 * recorded with JobSchedulerClient and passed to the real service under the host package.
 * registerHooks maps each service method name to a handler. The schedule and enqueue handlers get
 * a host job id from JobSchedulerClient. They then rewrite the JobInfo in place through
 * JobInfoRef, so its id becomes that host id and its service becomes the host's proxy class.
 * Cancel, list and lookup calls are answered from JobSchedulerClient rather than from the
 * service's own data. The asBinder handler returns the binder of the interface given to the
 * constructor.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;
import java.util.List;

final class JobSchedulerHook extends BaseHook {
    public static final String TAG = JobSchedulerHook.class.getSimpleName();
    private static Object cachedInstance = null;
    private static IBinder cachedBinder = null;
    /**
     * Binder of the wrapped interface, read once in the constructor and returned by AsBinderHook.
     */
    private final IBinder binder;

    JobSchedulerHook(Context context, IInterface oldInterface) {
        super(context, oldInterface);
        binder = oldInterface.asBinder();
    }

    @Override
    protected boolean isSupported() {
        // JobScheduler exists from Lollipop (API 21), so no handlers are wanted below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("schedule", new ScheduleJobHook(context));
        hooks.put("cancel", new CancelJobHook(context));
        hooks.put("cancelAll", new CancelAllJobsHook(context));
        hooks.put("getAllPendingJobs", new GetAllPendingJobsHook(context));
        // From API 34 JobScheduler asks for the jobs of its namespace.
        hooks.put("getAllPendingJobsInNamespace", new GetAllPendingJobsHook(context));
        // scheduleAsPackage and getPendingJob are mapped only from N, and enqueue only from O; on
        // older releases those names get no handler here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hooks.put("scheduleAsPackage", new SchedulePackageJobHook(context));
            hooks.put("getPendingJob", new GetPendingJobHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hooks.put("enqueue", new EnqueueWorkHook(context));
        }
    }

    /**
     * Sends scheduleAsPackage down the ScheduleJobHook path only when the job's service belongs to
     * a plug-in package for the default vuid; any other job gets RESULT_FAILURE and never reaches
     * the parent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class SchedulePackageJobHook extends ScheduleJobHook {

        SchedulePackageJobHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // With no arguments there is no job to check, so the parent's handling decides.
            if (args == null) {
                return super.beforeCall(who, method, args, result);
            }
            // From API 34 the job comes after a namespace argument.
            JobInfo job = (JobInfo) args[findArgIndex(args, JobInfo.class, 0)];
            if (com.dralerio.droidplugin.pm.PluginManagerClient.getInstance()
                    .isPluginPackage(job.getService().getPackageName(), com.dralerio.droidplugin.client.DockerClient.getDefaultVuid())) {
                return super.beforeCall(who, method, args, result);
            }
            result.setResult(android.app.job.JobScheduler.RESULT_FAILURE);
            return true;
        }
    }

    /**
     * Answers the pending-job queries from JobSchedulerClient's list. The service's own pending
     * jobs are not read.
     */
    class GetAllPendingJobsHook extends DefaultMethodHook {
        public GetAllPendingJobsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // From Q the result's shape follows method.getReturnType(). A List return gets the
            // list itself. A Map return gets one entry holding the wrapped list. Any other return
            // type gets the list wrapped by ParceledListSliceRef.ctor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<JobInfo> allPendingJobs = com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().getAllPendingJobs();
                if (method.getReturnType() == List.class) {
                    // This calls getAllPendingJobs() a second time rather than reusing allPendingJobs.
                    result.setResult(com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().getAllPendingJobs());
                } else if (method.getReturnType() == java.util.Map.class) {
                    // From API 34 the jobs of every namespace come keyed by namespace; the
                    // plug-in's are in the default (null) one.
                    java.util.Map<String, Object> byNamespace = new java.util.HashMap<>();
                    byNamespace.put(null, ParceledListSliceRef.ctor.newInstance(allPendingJobs));
                    result.setResult(byNamespace);
                } else {
                    result.setResult(ParceledListSliceRef.ctor.newInstance(allPendingJobs));
                }
            } else {
                // Before Q the list is returned as is.
                result.setResult(com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().getAllPendingJobs());
            }
            return true;
        }
    }

    class CancelAllJobsHook extends DefaultMethodHook {
        public CancelAllJobsHook(Context context) {
            super(context);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // Only the jobs known to JobSchedulerClient are cancelled, and a null result is set.
            com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().cancelAll();
            result.setResult(null);
            return true;
        }
    }

    class CancelJobHook extends DefaultMethodHook {
        public CancelJobHook(Context context) {
            super(context);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // The first Integer argument is taken as the job id; without one, the parent handler
            // decides. For cancel(7), index is 0 and JobSchedulerClient.cancelJob(7) runs.
            int index = findArgIndex(args, Integer.class, 0);
            if (index < 0) {
                return super.beforeCall(who, method, args, result);
            } else {
                int jodId = (int) args[index];
                com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().cancelJob(jodId);
                result.setResult(null);
                return true;
            }
        }

    }

    class ScheduleJobHook extends DefaultMethodHook {
        public ScheduleJobHook(Context context) {
            super(context);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // Without a JobInfo argument the handler returns false and sets no result.
            int index = findArgIndex(args, JobInfo.class, 0);
            if (index < 0) {
                return false;
            }
            JobInfo job = (JobInfo) args[index];
            // schedule returns either a host-side id or RESULT_FAILURE, and a failure is passed
            // back to the caller as is.
            int hostId = com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().schedule(job);
            if (hostId == JobScheduler.RESULT_FAILURE) {
                result.setResult(JobScheduler.RESULT_FAILURE);
                return true;
            }
            // The JobInfo is changed in place through reflection. Its id becomes the host id and
            // its service becomes the host package's dockerJobProxyClass, so registerJob, which
            // runs after this, sees the rewritten job. For example, a plug-in job with id 5 that
            // the client maps to host id 1003 is registered with id 1003.
            JobInfoRef.jobId.set(job, hostId);
            JobInfoRef.service.set(job, new ComponentName(context.getPackageName(), com.dralerio.droidplugin.ProxyClassNames.dockerJobProxyClass));
            com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().registerJob(job);
            // 1 is the value of JobScheduler.RESULT_SUCCESS and is set whatever the host id was.
            result.setResult(1);
            return true;

        }
    }


    class AsBinderHook extends MethodHook {

        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // Returns the captured service binder rather than anything from the proxied object.
            result.setResult(binder);
            return true;
        }
    }

    class EnqueueWorkHook extends MethodHook {

        EnqueueWorkHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // As in ScheduleJobHook, a call with no JobInfo argument returns false and sets no
            // result.
            int index = findArgIndex(args, JobInfo.class, 0);
            if (index < 0) {
                return false;
            }
            JobInfo job = (JobInfo) args[index];
            // This reads the argument after the job even though the guard above only ensures the job.
            JobWorkItem work = (JobWorkItem) args[index + 1];
            // These checks run before the plug-in lookup, so a persisted job or a null work item
            // throws for every caller.
            if (job.isPersisted()) {
                throw new IllegalArgumentException("Can't enqueue work for persisted jobs");
            }
            if (work == null) {
                throw new NullPointerException("work is null");
            }
            // Only jobs whose service is in a plug-in package are scheduled through
            // JobSchedulerClient and rewritten as in ScheduleJobHook; registerJob is not called on
            // this path.
            if (com.dralerio.droidplugin.pm.PluginManagerClient.getInstance()
                    .isPluginPackage(job.getService().getPackageName(), com.dralerio.droidplugin.client.DockerClient.getDefaultVuid())) {
                int hostId = com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().schedule(job);
                if (hostId == JobScheduler.RESULT_FAILURE) {
                    result.setResult(JobScheduler.RESULT_FAILURE);
                    return true;
                }
                JobInfoRef.jobId.set(job, hostId);
                JobInfoRef.service.set(job, new ComponentName(context.getPackageName(), com.dralerio.droidplugin.ProxyClassNames.dockerJobProxyClass));
            }
            // After the rewrite the handler returns false with no result, the same as for a job
            // from another package, which is left untouched.
            return false;
        }
    }

    class GetPendingJobHook extends MethodHook {
        public GetPendingJobHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // The first Integer argument is the job id, and the JobInfo comes from
            // JobSchedulerClient.getJobInfo, so only jobs that the client tracks are looked up.
            int index = findArgIndex(args, Integer.class, 0);
            if (index < 0) {
                return super.beforeCall(who, method, args, result);
            } else {
                int jodId = (int) args[index];
                result.setResult(com.dralerio.droidplugin.client.JobSchedulerClient.getInstance().getJobInfo(jodId));
                return true;
            }
        }
    }

}
