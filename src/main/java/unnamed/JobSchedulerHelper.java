/*
 * Enables KLJobService on API 21+ and schedules four persisted jobs, with ids 1 to 4. Job 1 is
 * periodic, and the others wait a minimum latency and then require charging, device idle or an
 * unmetered network. Because the job id equals the type, scheduling a type again replaces its
 * earlier job. All errors in enableJobService are swallowed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.daemon.sdk.core.service.KLJobService;

public class JobSchedulerHelper {
    /**
     * 调起唤醒 JobService
     */
    public static void enableJobService(Context context) {
        // A null context or pre-Lollipop device does nothing, and any exception while enabling or
        // scheduling is ignored.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ComponentName component = new ComponentName(context, KLJobService.class);
                    // DONT_KILL_APP keeps the running process alive while the component state
                    // changes.
                    pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    scheduleAllJobs(context);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 唤起所有类型的JobService
     * 
     * @param context
     */
    @TargetApi(21)
    public static final void scheduleAllJobs(Context context) {
        // The version check is repeated so direct callers are guarded too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob(context, 1);
            scheduleJob(context, 2);
            scheduleJob(context, 3);
            scheduleJob(context, 4);
        }
    }

    /**
     * 唤起JobService
     * 
     * @param mContext
     * @param type 类型
     */
    @TargetApi(21)
    public static final void scheduleJob(Context mContext, int type) {
        if(mContext == null)
        	return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // The type doubles as the job id, e.g. type 3 becomes job 3.
                JobInfo.Builder builder = new JobInfo.Builder(type, new ComponentName(mContext, KLJobService.class));
                switch (type) {
                case 1: // 周期执行
                    builder.setPeriodic(KLJobService.JOB_PERIOD);
                    break;
                case 2: // 充电时执行
                    builder.setMinimumLatency(KLJobService.JOB_LATENCY);
                    builder.setRequiresCharging(true);
                    break;
                case 3: // 设备空闲时执行
                    builder.setMinimumLatency(KLJobService.JOB_LATENCY);
                    builder.setRequiresDeviceIdle(true);
                    break;
                case 4: // 非计费网络时执行
                    builder.setMinimumLatency(KLJobService.JOB_LATENCY);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                    break;
                }
                // Persisted jobs survive a reboot, which needs the boot-completed permission.
                builder.setPersisted(true);
                if (jobScheduler.schedule(builder.build()) < 0) {
                }
            }
        }
    }
}
