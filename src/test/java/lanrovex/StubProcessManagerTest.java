package lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.dralerio.droidplugin.PluginApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Plug-in processes are given the ":Plugin<n>" stub processes the host's manifest declares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class StubProcessManagerTest {

    @Test
    public void eachPluginProcessGetsItsOwnStubUntilNoneIsLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The bindings are process-wide: an earlier test's clones (PendingIntentBridgeTest) may still
        // hold stubs.
        ReflectionHelpers.<Map<?, ?>>getStaticField(StubRegistry.class, "stubsByPid").clear();
        StubProcessManager manager = new StubProcessManager().init(context, 0);
        Set<String> taken = new HashSet<>();
        try {
            StubProcessManager.StubProcess a = manager.getStubForProcess("com.example.a");
            assertNotNull(a);
            taken.add(a.processName);
            assertTrue(a.processName.startsWith(context.getPackageName() + ":Plugin"));
            assertNotNull(a.findActivityByDialog(false));
            // The same plug-in process keeps its stub, and the stub is bound to user 0.
            assertSame(a, manager.getStubForProcess("com.example.a"));
            assertEquals(0, StubRegistry.findOrRestoreStub(a.processName));

            StubProcessManager.StubProcess next;
            int n = 0;
            while ((next = manager.getStubForProcess("com.example.p" + n)) != null) {
                assertTrue(next.processName + " given twice", taken.add(next.processName));
                n++;
            }
            // Every stub went to one plug-in process; none has gone idle, so the next one gets none.
            Set<String> declared = new HashSet<>();
            for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                if (info.processName.matches("(.*):Plugin[0-9]*")) {
                    declared.add(info.processName);
                }
            }
            assertEquals(declared, taken);
            assertNull(manager.getStubForProcess("com.example.late"));
        } finally {
            // The bindings are process-wide; other tests start from none.
            for (String stub : taken) {
                StubRegistry.unbindStub(stub);
            }
        }
    }

    @Test
    public void aPluginProcessGetsItsOwnStubBackAfterARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<?, ?> bound = ReflectionHelpers.getStaticField(StubRegistry.class, "stubsByPid");
        bound.clear();
        StubProcessManager manager = new StubProcessManager().init(context, 0);
        manager.getStubForProcess("com.example.a");
        StubProcessManager.StubProcess b = manager.getStubForProcess("com.example.b");
        // The host process starts again: the bindings held in memory are gone, the saved ones stay.
        bound.clear();
        assertEquals(b.processName, new StubProcessManager().init(context, 0).getStubForProcess("com.example.b").processName);
        bound.clear();
    }
}
