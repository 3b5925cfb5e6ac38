package lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.dralerio.droidplugin.ProxyClassNames;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Plug-in jobs run under host job ids that the core process keeps in jobs.ini. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DockerJobSchedulerTest {
    private static final String PKG = "com.example.plugin";
    private static final String SERVICE = "com.example.plugin.SyncJobService";

    @Test
    public void pluginJobKeepsItsHostIdAfterRestart() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(app);
        int hostId = PluginPackageManager.getInstance().scheduleJob(7, PKG, SERVICE, null, null, 0);
        int otherUser = PluginPackageManager.getInstance().scheduleJob(7, PKG, SERVICE, null, null, 1);
        assertTrue(hostId != otherUser);

        // A new scheduler reads jobs.ini as the core process does after a restart.
        DockerJobScheduler restarted = new DockerJobScheduler(app);
        assertEquals(hostId, restarted.scheduleJob(7, PKG, SERVICE, null, null, 0));
        assertEquals(7, restarted.findJobById(hostId).first.jobId);
        assertTrue(restarted.scheduleJob(8, PKG, SERVICE, null, null, 0) > Math.max(hostId, otherUser));

        assertEquals(0, restarted.removeJob(0, PKG, 7));
        assertNull(new DockerJobScheduler(app).findJobById(hostId));
    }

    @Test
    public void pendingJobIsShownAndCancelledUnderThePluginsOwnId() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler system = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        DockerJobScheduler scheduler = new DockerJobScheduler(app);
        int hostId = scheduler.scheduleJob(7, PKG, SERVICE, null, null, 0);
        scheduler.scheduleJobInfo(new JobInfo.Builder(hostId, new ComponentName(app, ProxyClassNames.dockerJobProxyClass))
                .setMinimumLatency(60000).build());
        // The host's own job, run by another service, is no plug-in job.
        system.schedule(new JobInfo.Builder(4242, new ComponentName(app, "com.example.host.KeepAliveJob"))
                .setMinimumLatency(60000).build());

        JobInfo seen = scheduler.getPendingJob(7, PKG, 0);
        assertNotNull(seen);
        assertEquals(7, seen.getId());
        assertEquals(new ComponentName(PKG, SERVICE), seen.getService());
        assertNotNull(system.getPendingJob(4242));

        // The plug-in cancels by its own id; the host job under it goes.
        int otherHostId = scheduler.scheduleJob(8, PKG, SERVICE, null, null, 0);
        scheduler.scheduleJobInfo(new JobInfo.Builder(otherHostId, new ComponentName(app, ProxyClassNames.dockerJobProxyClass))
                .setMinimumLatency(60000).build());
        scheduler.cancelJob(8, PKG, 0);
        assertNull(system.getPendingJob(otherHostId));
    }

    @Test
    public void listingAndCancellingPluginJobsLeavesTheHostsOwnJob() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler system = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        DockerJobScheduler scheduler = new DockerJobScheduler(app);
        system.schedule(new JobInfo.Builder(4242, new ComponentName(app, "com.example.host.KeepAliveJob"))
                .setMinimumLatency(60000).build());

        assertTrue(scheduler.getAllPendingJobs(PKG, 0).isEmpty());
        assertNotNull(system.getPendingJob(4242));
        scheduler.cancelAllJobs(PKG, 0);
        assertNotNull(system.getPendingJob(4242));
        scheduler.cancelJob(7, PKG, 0);
        assertNotNull(system.getPendingJob(4242));
    }
}
