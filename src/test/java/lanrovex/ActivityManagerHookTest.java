package lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A plug-in's startActivity through ActivityManagerHook in a Proxy over a fake activity manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloneHookTestBase.HostApp.class)
public class ActivityManagerHookTest extends CloneHookTestBase {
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

    /** A start aimed at a host app hidden from plug-ins is answered as unresolved. */
    @Test
    public void aStartAtAHiddenHostAppNeverReachesTheSystem() throws Exception {
        IActivityManager am = hooked(IActivityManager.class,
                new ActivityManagerHook(ctx, fake(IActivityManager.class, new HashMap<>(), systemCalls)));
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage("com.tencent.mm");

        assertEquals(-1, am.startActivity(null, PLUGIN, intent, null, null, null, -1, 0, null, null));
        assertTrue(systemCalls.isEmpty());
    }
}
