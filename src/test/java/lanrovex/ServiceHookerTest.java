package lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManager;
import android.content.Context;
import android.content.pm.IPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * ServiceHooker.installHooks as the plug-in process runs it: the managers end up on the hooks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloneHookTestBase.HostApp.class)
public class ServiceHookerTest extends CloneHookTestBase {
    @Test
    public void serviceHookerPutsTheAccountHookUnderTheAccountManager() throws Exception {
        Account[] cloneAccounts = {new Account("clone@example.com", "com.example")};
        Map<String, Object> clone = new HashMap<>();
        clone.put("getAccountsAsUser", cloneAccounts);
        manager.put("getAccountManager", fake(IAccountManager.class, clone, null).asBinder());

        // Robolectric's package service can't give its binder; a fake stands in for it.
        ApplicationPackageManagerRef.mPM.set(ctx.getPackageManager(), fake(IPackageManager.class, new HashMap<>(), null));

        ServiceHooker.installHooks(ctx);

        AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        IAccountManager service = (IAccountManager) AccountManagerRef.mService.get(am);
        assertArrayEquals(cloneAccounts, service.getAccountsAsUser(null, 0, ctx.getPackageName()));
    }
}
