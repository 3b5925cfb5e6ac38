package lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.IJobScheduler;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.ProxyClassNames;
import com.dralerio.droidplugin.pm.IPluginManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A plug-in's JobScheduler call, through its hook, lands with the core under a host job id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JobSchedulerHookTest.App.class)
public class JobSchedulerHookTest {
    /** The host application; the engine boots in it as in DockerApplication. */
    public static class App extends PluginApplication {
    }

    private static final String PLUGIN = "com.example.plugin";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Object[]> systemCalls = new ArrayList<>();

    /** A fresh core process, reached by the client as the plug-in process reaches it. */
    private void startCore() {
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(ctx);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        PluginManagerClient client = PluginManagerClient.getInstance();
        ReflectionHelpers.setField(client, "context", ctx);
        ReflectionHelpers.setField(client, "pluginManager", PluginPackageManager.getInstance());
    }

    private IJobScheduler hookedScheduler() {
        IJobScheduler system = CloneHookTestBase.fake(IJobScheduler.class, new HashMap<String, Object>(), systemCalls);
        return (IJobScheduler) Proxy.newProxyInstance(IJobScheduler.class.getClassLoader(),
                new Class[]{IJobScheduler.class}, new JobSchedulerHook(ctx, system));
    }

    private static JobInfo pluginJob() {
        return new JobInfo.Builder(7, new ComponentName(PLUGIN, PLUGIN + ".SyncJob")).setMinimumLatency(60000).build();
    }

    @Test
    public void aPluginJobRunsUnderTheJobProxyAndKeepsItsHostIdAfterARestart() throws Exception {
        startCore();
        assertEquals(JobScheduler.RESULT_SUCCESS, hookedScheduler().schedule(null, pluginJob()));
        assertTrue(systemCalls.isEmpty());

        List<JobInfo> pending = ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, pending.size());
        JobInfo hostJob = pending.get(0);
        assertEquals(new ComponentName(ctx.getPackageName(), ProxyClassNames.dockerJobProxyClass), hostJob.getService());
        assertEquals(7, PluginPackageManager.getInstance().getJobInfo(hostJob.getId()).first.jobId);

        // The core process starts again and reads its job map back.
        startCore();
        JobInfo again = pluginJob();
        hookedScheduler().schedule(null, again);
        assertEquals(hostJob.getId(), again.getId());
    }

    @Test
    public void aJobTheCoreCannotScheduleIsReportedAsAFailure() throws Exception {
        startCore();
        final IPluginManager core = PluginPackageManager.getInstance();
        ReflectionHelpers.setField(PluginManagerClient.getInstance(), "pluginManager", Proxy.newProxyInstance(
                IPluginManager.class.getClassLoader(), new Class[]{IPluginManager.class}, (p, m, a) -> {
                    if (m.getName().equals("scheduleJob")) {
                        throw new RemoteException("core gone");
                    }
                    return m.invoke(core, a);
                }));
        assertEquals(JobScheduler.RESULT_FAILURE, hookedScheduler().schedule(null, pluginJob()));
        assertTrue(((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
    }

    @Test
    public void aJobForAPackageThatIsNoPlugInIsRefusedWithAFailureCode() throws Exception {
        startCore();
        JobInfo job = new JobInfo.Builder(7, new ComponentName("com.example.other", "com.example.other.SyncJob"))
                .setMinimumLatency(60000).build();
        assertEquals(JobScheduler.RESULT_FAILURE, hookedScheduler().scheduleAsPackage(null, job, "com.example.other", 0, "sync"));
    }
}
