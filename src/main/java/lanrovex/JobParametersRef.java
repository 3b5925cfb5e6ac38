package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.job.JobParameters
 */
public class JobParametersRef {

    public static Class Class = RefClass.init(JobParametersRef.class, "android.app.job.JobParameters");

    public static RefInt jobId;
    public static RefObject<IBinder> callback;
}
