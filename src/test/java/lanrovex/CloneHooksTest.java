package lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.IAccountManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.UserInfo;
import android.accounts.special.MiniAccountManager;
import android.os.IUserManager;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * A clone's account and user-manager calls, each through its hook in a Proxy over a fake of the
 * system interface, are answered by the managers the core's plug-in manager hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloneHookTestBase.HostApp.class)
public class CloneHooksTest extends CloneHookTestBase {
    /** The core process's plug-in manager answers the clone's client. */
    private void startCore() {
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(ctx);
        ReflectionHelpers.setField(PluginManagerClient.getInstance(), "pluginManager", PluginPackageManager.getInstance());
    }

    @After
    public void stopCore() {
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
    }

    @Test
    public void aClonesAccountsStayInItsOwnUser() throws Exception {
        startCore();
        IAccountManager am = hooked(IAccountManager.class,
                new AccountManagerHook(ctx, fake(IAccountManager.class, new HashMap<String, Object>(), systemCalls)));

        Account account = new Account("clone@example.com", "com.example");
        assertTrue(am.addAccountExplicitly(account, "secret", null, ctx.getPackageName()));
        assertArrayEquals(new Account[]{account}, am.getAccountsAsUser(null, 0, ctx.getPackageName()));
        assertEquals("secret", am.getPassword(account));
        assertTrue(systemCalls.isEmpty());

        // A clone of another virtual user has accounts of its own.
        ReflectionHelpers.setStaticField(MiniAccountManager.class, "instance", null);
        DockerClient.setDefaultVuid(VUID + 1);
        assertEquals(0, am.getAccountsAsUser(null, 0, ctx.getPackageName()).length);
    }

    @Test
    public void aClonesUserCallIsAnsweredByTheDevicesUserServiceThroughTheCore() throws Exception {
        startCore();
        // The device's user service, as the core process reaches it.
        Map<String, Object> device = new HashMap<>();
        device.put("getUserInfo", new UserInfo(0, "owner", 0));
        device.put("getUsers", java.util.Collections.singletonList(new UserInfo(0, "owner", 0)));
        ShadowServiceManager.addBinderService(Context.USER_SERVICE, IUserManager.class, fake(IUserManager.class, device, null));
        IUserManager um = hooked(IUserManager.class,
                new UserManagerHook(ctx, fake(IUserManager.class, new HashMap<String, Object>(), systemCalls)));

        assertEquals("owner", um.getUserInfo(0).name);
        assertEquals("owner", um.getUsers(true, false, true).get(0).name);
        assertTrue(systemCalls.isEmpty());
    }

    /** Device policy: a clone sees no admin and no policy of the host's admins. */
    @Test
    public void aCloneSeesNoDeviceAdmin() throws Exception {
        Map<String, Object> system = new HashMap<>();
        system.put("isAdminActive", true);
        system.put("getCameraDisabled", true);
        IDevicePolicyManager dpm = hooked(IDevicePolicyManager.class,
                new DevicePolicyHook(ctx, fake(IDevicePolicyManager.class, system, systemCalls)));

        ComponentName admin = new ComponentName(PLUGIN, PLUGIN + ".Admin");
        assertFalse(dpm.isAdminActive(admin, 0));
        assertFalse(dpm.getCameraDisabled(null, ctx.getPackageName(), 0, false));
        assertTrue(systemCalls.isEmpty());
    }

    /** A clone's call that names the host package reaches the call with the clone's package. */
    @Test
    public void aHostPackageArgumentReachesTheCallAsTheClonesPackage() throws Throwable {
        ReflectionHelpers.setStaticField(PluginProcessManager.class, "pluginPackageName", PLUGIN);
        try {
            IUserManager system = fake(IUserManager.class, new HashMap<String, Object>(), systemCalls);
            new PackageNameHook(ctx).handleCall(system,
                    IUserManager.class.getMethod("getApplicationRestrictions", String.class), new Object[]{ctx.getPackageName()});
            assertEquals(PLUGIN, systemCalls.get(0)[0]);
        } finally {
            ReflectionHelpers.setStaticField(PluginProcessManager.class, "pluginPackageName", null);
        }
    }
}
