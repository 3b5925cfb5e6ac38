package lanrovex;

import android.content.ComponentName;

/**
 * @see android.app.job.JobInfo
 */
public class JobInfoRef {

    public static Class Class = RefClass.init(JobInfoRef.class, "android.app.job.JobInfo");

    public static RefInt jobId;
    public static RefObject<ComponentName> service;
}
