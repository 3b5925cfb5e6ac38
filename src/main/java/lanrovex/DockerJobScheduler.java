/*
 * Maps jobs that plug-in packages ask to schedule onto real jobs in the system JobScheduler, keyed
 * by the plug-in's own job id, package and user. scheduleJob gives each new key a host-wide id
 * from nextJobId and saves the whole map to jobs.ini, and the constructor reloads that file so the
 * ids stay stable across restarts. Queries and cancels list the system's pending jobs, keep only
 * those run by the job proxy, look up their ids in the map, and cancel any that have no entry.
 * Matching pending jobs are rewritten in place, so callers see their own job id and service
 * component.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Pair;

import com.dralerio.helper.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@TargetApi(21)
public class DockerJobScheduler {
    private static final String TAG = DockerJobScheduler.class.getSimpleName();

    private final Context context;
    private final JobScheduler jobScheduler;
    /**
     * The next host-side job id to hand out. It starts at 1 and after loading is raised to one
     * past the largest stored id, so a stored id is never handed out again.
     */
    private int nextJobId;
    /**
     * Maps each plug-in key to its host job record. It is guarded by its own monitor and written
     * to jobs.ini after each change made by scheduleJob, removeJobs or removeJob.
     */
    private final HashMap<PluginJobKey, PluginJobValue> pluginJobs;

    public DockerJobScheduler(Context context) {
        this.context = context;
        this.nextJobId = 1;
        this.pluginJobs = new HashMap<>();
        this.jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Loading in the constructor fills the map with saved entries before any query can run and
        // cancel pending jobs as orphans.
        this.loadJobMapFromDisk();
    }

    /**
     * Scans the values in a linear pass, comparing host ids, and returns the first matching key
     * and value or null. It locks pluginJobs itself; callers that already hold that monitor simply
     * re-enter it.
     */
    public Pair<PluginJobKey, PluginJobValue> findJobById(int jobId) {
        synchronized (pluginJobs) {
            for (Map.Entry<PluginJobKey, PluginJobValue> entry : pluginJobs.entrySet()) {
                if (entry.getValue().id == jobId) {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }
            return null;
        }
    }

    /**
     * Finds the pending system job whose map entry matches the plug-in's job id, user and package.
     * It returns that job with its id and service set through JobInfoRef to the plug-in's values.
     * Example: plug-in job 7 stored as host id 3 comes back with its job id set to 7 and the
     * plug-in's own service class.
     */
    public JobInfo getPendingJob(int jobId, String packageName, int userId) {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "getPendingJob  packageName  :" + packageName + "  userId  :" + userId + "  jobId :" + jobId);
        if (jobs != null) {
            synchronized (pluginJobs) {
                for (JobInfo jobInfo : jobs) {
                    // Only jobs run by the host's job proxy are plug-in jobs; the host's own jobs
                    // are skipped entirely, so they are neither matched nor cancelled.
                    if (isDockerJob(jobInfo)) {
                        Pair<PluginJobKey, PluginJobValue> entry = findJobById(jobInfo.getId());
                        if (entry == null) {
                            // A proxy job with no map entry is orphaned, so it is cancelled along
                            // the way and skipped.
                            jobScheduler.cancel(jobInfo.getId());
                            continue;
                        }

                        if (entry.first.jobId == jobId
                                && entry.first.userId == userId
                                && entry.first.packageName.equals(packageName)) {
                            // The JobInfo is changed in place, so the object returned carries
                            // plug-in values instead of host ones.
                            JobInfoRef.jobId.set(jobInfo, entry.first.jobId);

                            JobInfoRef.service.set(jobInfo, new ComponentName(entry.first.packageName, entry.second.className));

                            return jobInfo;
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * Filters the system's pending list down to this package and user and rewrites each kept job
     * as getPendingJob does. The list itself is edited through its iterator and returned; it is
     * null if the scheduler returned null.
     */
    public List<JobInfo> getAllPendingJobs(String packageName, int userId) {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "getAllPendingJobs  packageName  :" + packageName + "  userId  :" + userId);
        if (jobs != null) {
            synchronized (pluginJobs) {
                for (Iterator<JobInfo> iterator = jobs.iterator(); iterator.hasNext(); ) {
                    JobInfo jobInfo = iterator.next();
                    if (!isDockerJob(jobInfo)) {
                        iterator.remove();
                        continue;
                    }
                    Pair<PluginJobKey, PluginJobValue> entry = findJobById(jobInfo.getId());
                    if (entry == null) {
                        jobScheduler.cancel(jobInfo.getId());
                        iterator.remove();
                        continue;
                    }

                    if (entry.first.userId == userId
                            && entry.first.packageName.equals(packageName)) {
                        JobInfoRef.jobId.set(jobInfo, entry.first.jobId);

                        JobInfoRef.service.set(jobInfo, new ComponentName(entry.first.packageName, entry.second.className));
                    } else {

                        // Proxy jobs of other packages or users are dropped from the result but
                        // stay scheduled.
                        iterator.remove();
                    }
                }
            }
        }
        return jobs;
    }

    /** Only jobs run by the host's job proxy are plug-in jobs; the host's own jobs are not. */
    private static boolean isDockerJob(JobInfo jobInfo) {
        return jobInfo.getService().getClassName().equals(com.dralerio.droidplugin.ProxyClassNames.dockerJobProxyClass);
    }

    /**
     * The file holds an int version, an int count, and then that many key and value records, as
     * saveJobMapToDisk writes them. A version other than 1 is only logged, and the data is still
     * read. Any exception is swallowed, which can leave the map holding the entries read before
     * the failure.
     */
    private void loadJobMapFromDisk() {
        Log.i("DOCKER_JOB_SCHEDULER", "readJobMapFromDisk  :");
        File file = new File(context.getFilesDir(), "jobs.ini");
        if (file.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] configContent = new byte[(int) file.length()];
                int readLen;
                try {
                    readLen = fis.read(configContent);
                } finally {
                    fis.close();
                }

                // Data is unmarshalled only when a single read fills the whole buffer; otherwise
                // the map stays empty.
                if (readLen == configContent.length) {
                    parcel.unmarshall(configContent, 0, configContent.length);
                    parcel.setDataPosition(0);
                    int version = parcel.readInt();
                    if (version != 1) {
                        Log.w(TAG, "unsupported config version : " + version);
                    }

                    int size = parcel.readInt();
                    for (int i = 0; i < size; i++) {
                        PluginJobKey key = new PluginJobKey(parcel);
                        PluginJobValue value = new PluginJobValue(parcel);
                        pluginJobs.put(key, value);
                        // Example: stored ids 1, 4 and 2 leave nextJobId at 5.
                        nextJobId = Math.max(nextJobId, value.id + 1);
                    }
                }
            } catch (Exception e) {
            } finally {
                parcel.recycle();
            }
        }
    }

    /**
     * Rewrites the whole map to jobs.ini in the layout loadJobMapFromDisk reads. Every caller
     * holds the pluginJobs lock, so the entry set cannot change during the write. Write errors are
     * swallowed.
     */
    private void saveJobMapToDisk() {
        File file = new File(context.getFilesDir(), "jobs.ini");
        Log.i("DOCKER_JOB_SCHEDULER", "writeJobMapToDisk  :");
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(1);
            parcel.writeInt(pluginJobs.size());
            for (Map.Entry<PluginJobKey, PluginJobValue> entry : pluginJobs.entrySet()) {
                entry.getKey().writeToParcel(parcel, 0);
                entry.getValue().writeToParcel(parcel, 0);
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(parcel.marshall());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Cancels each pending proxy job mapped to this package and user, and cancels orphans along
     * the way. The map entries are kept, so scheduling the same plug-in id again reuses its host
     * id.
     */
    public void cancelAllJobs(String pkgName, int userId) {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "cancelAll pkgName  :" + pkgName + "  userId :" + userId);
        if (jobs != null) {
            synchronized (pluginJobs) {
                for (JobInfo jobInfo : jobs) {
                    if (!isDockerJob(jobInfo)) {
                        continue;
                    }
                    Pair<PluginJobKey, PluginJobValue> entry = findJobById(jobInfo.getId());
                    if (entry == null) {
                        jobScheduler.cancel(jobInfo.getId());
                        continue;
                    }
                    if (entry.first.userId == userId
                            && entry.first.packageName.equals(pkgName)) {
                        jobScheduler.cancel(jobInfo.getId());
                    }
                }
            }
        }
    }

    /**
     * Follows the same walk as cancelAllJobs but narrowed to one plug-in job id; the map entry is
     * kept.
     */
    public void cancelJob(int jobId, String pkgName, int userId) {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "cancel jobId :" + jobId + "  pkgName  :" + pkgName + "  userId :" + userId);
        if (jobs != null) {
            synchronized (pluginJobs) {
                for (JobInfo jobInfo : jobs) {
                    if (!isDockerJob(jobInfo)) {
                        continue;
                    }
                    Pair<PluginJobKey, PluginJobValue> entry = findJobById(jobInfo.getId());
                    if (entry == null) {
                        jobScheduler.cancel(jobInfo.getId());
                        continue;
                    }

                    // Matches the plugin's own id, as getPendingJob does.
                    if (entry.first.jobId == jobId
                            && entry.first.userId == userId
                            && entry.first.packageName.equals(pkgName)) {
                        jobScheduler.cancel(jobInfo.getId());
                    }
                }
            }
        }
    }

    /**
     * Returns the host id to schedule under. A new key takes nextJobId and advances it, while a
     * known key keeps its id and only has its class name and extras replaced. Example: with
     * nextJobId 5, the first call for (7, pkg, 0) returns 5 and leaves nextJobId at 6; a repeat
     * call returns 5 again.
     */
    public int scheduleJob(int jobId, String pkgName, String clsName, PersistableBundle extras, String namespaceStr, int userId) {
        Log.i("DOCKER_JOB_SCHEDULER", "schedule  jobId :" + jobId + "  pkgName  :" + pkgName + "  clsName :" + clsName + "  userId :" + userId);
        synchronized (pluginJobs) {
            PluginJobKey key = new PluginJobKey(jobId, pkgName, userId);
            PluginJobValue value = pluginJobs.get(key);
            if (value == null) {
                value = new PluginJobValue(nextJobId, clsName, extras);
                nextJobId++;
                pluginJobs.put(key, value);
            } else {
                value.className = clsName;
                value.extras = extras;
            }
            saveJobMapToDisk();
            return value.id;
        }
    }

    /**
     * Hands the JobInfo to the system scheduler unchanged; the plug-in map is not touched here.
     */
    public void scheduleJobInfo(JobInfo jobInfo) {
        Log.i("DOCKER_JOB_SCHEDULER", "scheduleJobRunService");
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Drops each map entry for this user and package, cancels that entry's system job by its host
     * id, and saves only when something was removed.
     */
    public void removeJobs(int userId, String packageName) {
        Log.i("DOCKER_JOB_SCHEDULER", "removeJob userId:" + userId + "  packageName :" + packageName);
        boolean remove = false;
        synchronized (pluginJobs) {
            for (Iterator<Map.Entry<PluginJobKey, PluginJobValue>> iterator =
                 pluginJobs.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<PluginJobKey, PluginJobValue> entry = iterator.next();
                PluginJobKey key = entry.getKey();
                if (key.userId == userId
                        && key.packageName.equals(packageName)) {
                    iterator.remove();
                    jobScheduler.cancel(entry.getValue().id);
                    remove = true;
                }
            }
            if (remove) {
                saveJobMapToDisk();
            }
        }
    }

    /**
     * Returns 0 when an entry for the plug-in id, package and user existed and was removed, and -1
     * otherwise. Unlike removeJobs, it does not cancel the system job.
     */
    public int removeJob(int userId, String packageName, int id) {
        Log.i("DOCKER_JOB_SCHEDULER", "removeJob userId:" + userId + "  packageName :" + packageName + "  id :" + id);
        int result = 0;
        synchronized (pluginJobs) {
            if (pluginJobs.remove(new PluginJobKey(id, packageName, userId)) != null) {
                saveJobMapToDisk();
            } else {
                result = -1;
            }
        }
        return result;
    }
}
