package lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManager;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.IPackageManager;

import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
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

    /** A plug-in's badge call to the launcher's provider, through the provider ServiceHooker wraps. */
    @Test
    public void aBadgeCallToTheLauncherProviderIsCounted() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        ReflectionHelpers.setStaticField(BadgeManager.class, "instance", null);
        PluginPackageManager.init(ctx);
        // The clone's client reaches the core's manager.
        ReflectionHelpers.setField(com.dralerio.droidplugin.pm.PluginManagerClient.getInstance(), "pluginManager", PluginPackageManager.getInstance());
        try {
            callBadgeProvider();
        } finally {
            // Process-wide singletons: the next test gets fresh ones.
            ReflectionHelpers.setStaticField(BadgeManager.class, "instance", null);
            ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        }
    }

    private void callBadgeProvider() throws Exception {
        String authority = "com.huawei.android.launcher.settings";
        IContentProvider provider = (IContentProvider) ServiceHooker.wrapService(ctx, authority,
                fake(IContentProvider.class, new HashMap<>(), systemCalls));

        Bundle extras = new Bundle();
        extras.putString("package", PLUGIN);
        extras.putString("class", PLUGIN + ".Main");
        extras.putInt("badgenumber", 3);
        provider.call(ctx.getAttributionSource(), authority, "change_badge", null, extras);

        assertTrue(systemCalls.isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("com.qihoo.lanrovex.badge_change", badge.getAction());
        assertEquals(PLUGIN, badge.getStringExtra("package_name"));
        assertEquals(3, badge.getIntExtra("target_count", -1));
    }
}
