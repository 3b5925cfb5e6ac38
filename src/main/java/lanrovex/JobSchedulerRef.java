package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.JobSchedulerImpl
 */
public class JobSchedulerRef {

    public static Class Class = RefClass.init(JobSchedulerRef.class, "android.app.JobSchedulerImpl");
    /**
     * Instance field holding the job scheduler service interface.
     */
    public static RefObject<IInterface> mBinder;
}
