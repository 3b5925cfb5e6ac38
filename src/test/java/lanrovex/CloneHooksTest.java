package lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManager;
import android.accounts.special.MiniAccountManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.IInterface;
import android.os.IUserManager;
import android.os.special.MiniUserManager;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.IPluginManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import org.junit.After;
import org.junit.Before;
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
import java.util.Map;

/**
 * The hooks that keep a clone apart from the host, each in a Proxy over a fake of the system
 * interface as ServiceHooker wraps them; the plug-in manager the client reaches is a fake too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloneHooksTest {
    private static final String PLUGIN = "com.example.plugin";
    private static final int VUID = 2;

    private final Context ctx = RuntimeEnvironment.getApplication();
    /** The plug-in manager's answers, by method name. */
    private final Map<String, Object> manager = new HashMap<>();
    /** Calls that reached the real system service, with their arguments. */
    private final List<Object[]> systemCalls = new ArrayList<>();

    /** A binder-backed fake of an AIDL interface answering from a map; records its calls. */
    @SuppressWarnings("unchecked")
    private static <T extends IInterface> T fake(Class<T> type, Map<String, Object> answers, List<Object[]> calls) {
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
    private <T extends IInterface> T hooked(Class<T> type, BaseHook hook) {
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

    @Test
    public void aClonesAccountsComeFromItsOwnAccountManager() throws Exception {
        Account[] cloneAccounts = {new Account("clone@example.com", "com.example")};
        Map<String, Object> clone = new HashMap<>();
        clone.put("getAccountsAsUser", cloneAccounts);
        manager.put("getAccountManager", fake(IAccountManager.class, clone, null).asBinder());
        Map<String, Object> system = new HashMap<>();
        system.put("getAccountsAsUser", new Account[]{new Account("host@example.com", "com.example")});

        IAccountManager am = hooked(IAccountManager.class,
                new AccountManagerHook(ctx, fake(IAccountManager.class, system, systemCalls)));

        assertArrayEquals(cloneAccounts, am.getAccountsAsUser(null, 0, ctx.getPackageName()));
        assertTrue(systemCalls.isEmpty());
    }

    @Test
    public void serviceHookerPutsTheAccountHookUnderTheAccountManager() throws Exception {
        Account[] cloneAccounts = {new Account("clone@example.com", "com.example")};
        Map<String, Object> clone = new HashMap<>();
        clone.put("getAccountsAsUser", cloneAccounts);
        manager.put("getAccountManager", fake(IAccountManager.class, clone, null).asBinder());

        ServiceHooker.installHooks(ctx);

        AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        IAccountManager service = (IAccountManager) AccountManagerRef.mService.get(am);
        assertArrayEquals(cloneAccounts, service.getAccountsAsUser(null, 0, ctx.getPackageName()));
    }

    @Test
    public void aUserManagerCallIsAnsweredForTheClone() throws Exception {
        UserInfo cloneUser = new UserInfo(VUID, "clone", 0);
        Map<String, Object> clone = new HashMap<>();
        clone.put("getUserInfo", cloneUser);
        manager.put("getUserManager", fake(IUserManager.class, clone, null).asBinder());
        Map<String, Object> system = new HashMap<>();
        system.put("getUserInfo", new UserInfo(0, "owner", 0));

        IUserManager um = hooked(IUserManager.class,
                new UserManagerHook(ctx, fake(IUserManager.class, system, systemCalls)));

        assertEquals("clone", um.getUserInfo(0).name);
        assertTrue(systemCalls.isEmpty());
    }

    @Test
    public void aPluginsStartActivityGoesToAStub() throws Exception {
        ActivityInfo target = new ActivityInfo();
        target.packageName = PLUGIN;
        target.name = PLUGIN + ".Main";
        target.processName = PLUGIN;
        ActivityInfo stub = new ActivityInfo();
        stub.packageName = ctx.getPackageName();
        stub.name = "com.dralerio.droidplugin.stub.ActivityProxy$P0";
        manager.put("getActivityInfo", target);
        manager.put("isPluginPackage", true);
        manager.put("selectStubActivityInfo", stub);
        manager.put("getVirtualUid", 10123);

        IActivityManager am = hooked(IActivityManager.class,
                new ActivityManagerHook(ctx, fake(IActivityManager.class, new HashMap<>(), systemCalls)));
        Intent intent = new Intent().setComponent(new ComponentName(PLUGIN, PLUGIN + ".Main"));
        am.startActivity(null, PLUGIN, intent, null, new Binder(), null, -1, 0, null, null);

        Object[] sent = systemCalls.get(0);
        assertEquals(ctx.getPackageName(), sent[1]);
        Intent wrapper = (Intent) sent[2];
        assertNotSame(intent, wrapper);
        assertEquals(new ComponentName(stub.packageName, stub.name), wrapper.getComponent());
        Intent old = wrapper.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        assertEquals(intent.getComponent(), old.getComponent());
        assertEquals(10123, wrapper.getIntExtra("target_vuid", -1));
    }
}
