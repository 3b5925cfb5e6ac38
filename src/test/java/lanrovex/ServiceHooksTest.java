package lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.dralerio.droidplugin.hook.MethodHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Hooks as the service hooker builds them: a Proxy over a fake system interface. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceHooksTest {

    public interface FakeService extends IInterface {
        void sendMessage(int subId, String callingPkg, String uri);

        boolean isTagEnabled(String tag);

        void registerClientAsUser(Object client, String pkg);

        Object getVolumeList(int uid, String pkg, int flags);

        int mkdirs(String callingPkg, String path);

        void noteIntentOperation(int op, int uid, String pkg);

        String echo(String s);

        int[] getContextHubHandles();

        String getSerialForPackage(String pkg, String featureId);

        Object requestBufferForProcess(String pkg, Object cb);

        int createVirtualDisplay(Object config, Object cb, String pkg);
    }

    /** The real service: records the arguments it gets. */
    static class Real implements FakeService {
        final IBinder binder = new Binder();
        Object[] last;
        int calls;

        private Object got(Object... args) {
            last = args;
            calls++;
            return null;
        }

        public IBinder asBinder() { return binder; }
        public void sendMessage(int subId, String callingPkg, String uri) { got(subId, callingPkg, uri); }
        public boolean isTagEnabled(String tag) { got(tag); return true; }
        public void registerClientAsUser(Object client, String pkg) { got(client, pkg); }
        public Object getVolumeList(int uid, String pkg, int flags) { got(uid, pkg, flags); return "volumes"; }
        public int mkdirs(String callingPkg, String path) { got(callingPkg, path); throw new SecurityException("no"); }
        public void noteIntentOperation(int op, int uid, String pkg) { got(op, uid, pkg); }
        public int[] getContextHubHandles() { got(); return new int[]{1}; }
        public String getSerialForPackage(String pkg, String featureId) { got(pkg, featureId); return "serial"; }
        public Object requestBufferForProcess(String pkg, Object cb) { got(pkg, cb); return null; }
        public int createVirtualDisplay(Object config, Object cb, String pkg) { got(config, cb, pkg); return 7; }
        public String echo(String s) { got(s); if (s == null) throw new IllegalStateException("null"); return s; }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Real real = new Real();

    private FakeService proxy(BaseHook hook) {
        return (FakeService) Proxy.newProxyInstance(FakeService.class.getClassLoader(), new Class[]{FakeService.class}, hook);
    }

    @Test
    public void smsCallsGoOutUnderTheHostPackage() {
        proxy(new SmsManagerHook(ctx, real)).sendMessage(1, "com.plugin.app", "content://x");
        assertArrayEquals(new Object[]{1, ctx.getPackageName(), "content://x"}, real.last);
    }

    @Test
    public void otherSystemCallsGoOutUnderTheHostPackage() {
        String host = ctx.getPackageName();
        proxy(new UserClientHook(ctx, real)).registerClientAsUser("cb", "com.plugin.app");
        assertEquals(host, real.last[1]);
        proxy(new AppOpsHook(ctx, real)).noteIntentOperation(3, 10, "com.plugin.app");
        assertEquals(host, real.last[2]);
        assertEquals("serial", proxy(new DeviceIdentifiersHooks(ctx, real)).getSerialForPackage("com.plugin.app", null));
        assertEquals(host, real.last[0]);
        proxy(new BufferRequestHook(ctx, real)).requestBufferForProcess("com.plugin.app", null);
        assertEquals(host, real.last[0]);
        assertEquals(7, proxy(new DisplayManagerHook(ctx, real)).createVirtualDisplay("cfg", null, null));
        assertEquals(host, real.last[2]);
    }

    @Test
    public void contextHubShowsNoHubs() {
        assertEquals(0, proxy(new ContextHubHooks(ctx, real)).getContextHubHandles().length);
        assertEquals(0, real.calls);
    }

    @Test
    public void dropBoxIsAnsweredLocally() {
        FakeService p = proxy(new DropBoxHook(ctx, real));
        assertFalse(p.isTagEnabled("tag"));
        assertSame(real.binder, p.asBinder());
        assertEquals(0, real.calls);
    }

    @Test
    public void storageVolumeListAsksForOwnUidAndHostPackage() {
        assertEquals("volumes", proxy(new StorageManagerHook(ctx, real)).getVolumeList(99999, "com.plugin.app", 0));
        assertArrayEquals(new Object[]{Process.myUid(), ctx.getPackageName(), 0}, real.last);
    }

    @Test
    public void storageMkdirsMakesTheDirectoryItself() {
        File dir = new File(ctx.getCacheDir(), "a/b");
        assertEquals(0, proxy(new StorageManagerHook(ctx, real)).mkdirs("com.plugin.app", dir.getPath()));
        assertTrue(dir.isDirectory());
        assertEquals(0, real.calls);
    }

    /** Framework rules: unhooked methods and disabled hooks pass through; the real exception comes out. */
    @Test
    public void unhookedOrDisabledCallsReachTheRealServiceUnwrapped() throws Throwable {
        assertEquals("x", proxy(new SmsManagerHook(ctx, real)).echo("x"));
        BaseHook disabled = new BaseHook(ctx, real) {
            @Override
            protected void registerHooks() {
                hooks.put("sendMessage", new MethodHook.HostPackageArgHook(context, 1));
            }
        };
        proxy(disabled).sendMessage(1, "com.plugin.app", null);
        assertEquals("com.plugin.app", real.last[1]);

        ExceptionUnwrapHook unwrap = new ExceptionUnwrapHook(ctx);
        Method echo = FakeService.class.getMethod("echo", String.class);
        try {
            unwrap.handleCall(real, echo, new Object[]{null});
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** A method hook: the before-call may answer alone; the after-call sees the result and may replace it. */
    @Test
    public void methodHookBeforeAndAfter() throws Throwable {
        Method echo = FakeService.class.getMethod("echo", String.class);
        MethodHook after = new MethodHook(ctx) {
            @Override
            protected boolean beforeCall(Object p, Method m, Object[] args, MethodHook.CallResult cb) {
                cb.setKept("kept");
                return false;
            }

            @Override
            protected void afterCall(Object p, Method m, Object[] args, Object result, MethodHook.CallResult cb) {
                cb.setResult(result + "+" + cb.getKept());
            }
        };
        assertEquals("x+kept", after.handleCall(real, echo, new Object[]{"x"}));
        assertEquals(1, real.calls);
        MethodHook answer = new MethodHook(ctx) {
            @Override
            protected boolean beforeCall(Object p, Method m, Object[] args, MethodHook.CallResult cb) {
                cb.setResult("local");
                return true;
            }
        };
        assertEquals("local", answer.handleCall(real, echo, new Object[]{"x"}));
        assertEquals(1, real.calls);
    }
}
