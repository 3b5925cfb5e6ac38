package lanrovex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.dralerio.droidplugin.PluginApplicationTest;
import com.dralerio.droidplugin.ProxyClassNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plug-in's intent wrapped for a host bridge and recovered on the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class PluginIntentTest {

    @Test
    public void pluginActivityIntentSurvivesTheStub() {
        Application app = RuntimeEnvironment.getApplication();
        Intent src = new Intent("com.example.plugin.OPEN");
        src.setComponent(new ComponentName("com.example.plugin", "com.example.plugin.MainActivity"));
        src.setDataAndType(Uri.parse("content://com.example.plugin/items/7"), "vnd.example/item");
        src.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        src.putExtra("id", 7);

        // Type 2 (an activity) goes to the activity bridge; the plug-in's component is hidden.
        Intent proxy = PluginIntent.wrapProxyIntent(app, 2, src, "com.example.plugin");
        assertEquals(new ComponentName(app.getPackageName(), ProxyClassNames.activityBridgeClass), proxy.getComponent());
        assertEquals("vnd.example/item:com.example.plugin:com.example.plugin/com.example.plugin.MainActivity", proxy.getType());

        PluginIntent.LaunchParams params = PluginIntent.unwrapIntent(proxy, false);
        assertEquals("com.example.plugin", params.creator);
        Intent back = params.intent;
        assertEquals(src.getComponent(), back.getComponent());
        assertEquals(src.getData(), back.getData());
        assertEquals("vnd.example/item", back.getType());
        assertEquals(src.getFlags(), back.getFlags());
        // The plug-in's extras travel nested until its class loader is known.
        PluginIntent.setClassLoaderForIntent(back, getClass().getClassLoader());
        assertEquals(7, back.getIntExtra("id", -1));
    }

    @Test
    public void stubServiceIntentGivesThePluginService() {
        android.content.pm.ServiceInfo info = new android.content.pm.ServiceInfo();
        info.packageName = "com.example.plugin";
        info.name = "com.example.plugin.SyncService";
        info.processName = "com.example.plugin:sync";
        Intent original = new Intent("com.example.plugin.SYNC");
        // The stub intent as the activity-manager hook builds it.
        Intent stub = new Intent();
        stub.putExtra("com.dralerio.droidplugin.OldIntent", original);
        stub.putExtra("target_info", info);
        stub.putExtra("target_vuid", 10123);

        PluginIntent pi = PluginIntent.fromBindIntent(stub, 0);
        assertEquals(10123, pi.vuid);
        assertEquals(new ComponentName("com.example.plugin", "com.example.plugin.SyncService"), pi.component);
        assertEquals("com.example.plugin:sync", pi.componentInfo.processName);
        assertEquals("com.example.plugin.SYNC", pi.intent.getAction());
    }

    @Test
    public void launcherShortcutCarriesThePluginIntentAndUser() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setComponent(new ComponentName("com.example.plugin", "com.example.plugin.MainActivity"));
        launch.putExtra("from", "shortcut");

        Intent shortcut = PluginIntent.buildProxyIntent(10123, launch, 2);
        assertEquals(ProxyClassNames.shortcutProxyClass, shortcut.getComponent().getClassName());

        PluginIntent.UserIntent back = PluginIntent.readUserIntent(shortcut);
        assertEquals(10123, back.uid);
        assertEquals(2, back.userId);
        assertEquals(launch.getComponent(), back.intent.getComponent());
        assertEquals("shortcut", back.intent.getStringExtra("from"));
    }
}
