package lanrovex;

import android.accounts.special.MiniAccountManager;
import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.os.special.MiniUserManager;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.IPluginManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set-up of the clone hook tests: the plug-in manager the client reaches is a fake answering from
 * a map, for virtual user VUID; system interfaces are binder-backed fakes that record their calls.
 */
public abstract class CloneHookTestBase {
    /** The host application; the engine boots in it as in DockerApplication. */
    public static class HostApp extends PluginApplication {
    }

    static final String PLUGIN = "com.example.plugin";
    static final int VUID = 2;

    final Context ctx = RuntimeEnvironment.getApplication();
    /** The plug-in manager's answers, by method name. */
    final Map<String, Object> manager = new HashMap<>();
    /** Calls that reached the real system service, with their arguments. */
    final List<Object[]> systemCalls = new ArrayList<>();

    /** A binder-backed fake of an AIDL interface answering from a map; records its calls. */
    @SuppressWarnings("unchecked")
    public static <T extends IInterface> T fake(Class<T> type, Map<String, Object> answers, List<Object[]> calls) {
        Binder binder = new Binder();
        T t = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            if (m.getName().equals("asBinder")) {
                return binder;
            }
            if (calls != null) {
                calls.add(a);
            }
            Object r = answers.get(m.getName());
            if (r == null && m.getReturnType() == boolean.class) {
                return false;
            }
            if (r == null && m.getReturnType() == int.class) {
                return 0;
            }
            return r;
        });
        binder.attachInterface(t, type.getName());
        return t;
    }

    @SuppressWarnings("unchecked")
    <T extends IInterface> T hooked(Class<T> type, BaseHook hook) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, hook);
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MiniAccountManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MiniUserManager.class, "instance", null);
        DockerClient.setDefaultVuid(VUID);
        PluginManagerClient client = PluginManagerClient.getInstance();
        ReflectionHelpers.setField(client, "context", ctx);
        ReflectionHelpers.setField(client, "pluginManager", fake(IPluginManager.class, manager, null));
    }

    @After
    public void tearDown() {
        DockerClient.setDefaultVuid(-1);
    }
}
