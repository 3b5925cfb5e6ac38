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
import android.content.pm.UserInfo;
import android.os.IUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A clone's account and user-manager calls, each through its hook in a Proxy over a fake of the
 * system interface, are answered by the clone's own managers that the plug-in manager hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloneHookTestBase.HostApp.class)
public class CloneHooksTest extends CloneHookTestBase {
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
}
