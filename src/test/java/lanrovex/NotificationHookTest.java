package lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.INotificationManager;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralerio.droidplugin.NotificationIconMap;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A cloned app's notification, through the notification hook, is posted and cancelled as the host's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificationHookTest.App.class)
public class NotificationHookTest {
    /** The host application; the engine boots in it as in DockerApplication. */
    public static class App extends PluginApplication {
    }

    private static final String PLUGIN = "com.example.plugin";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The stub process goes back to being no plug-in's, for the tests after this one. */
    @After
    public void leaveThePluginProcess() {
        DockerClient.setPluginProcessName(null);
        PluginClient.setPluginPackageName(null);
        DockerClient.setDefaultVuid(-1);
        ReflectionHelpers.setStaticField(PluginProcessManager.class, "ready", false);
    }

    @Test
    public void aPluginsNotificationIsPostedUnderTheHostWithItsOwnChannelName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(context);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);

        // An app installed on the device, cloned and running in this stub process.
        File manifest = new File(tmp.newFolder(), "AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PLUGIN + "\">"
                    + "<application android:hasCode=\"false\"/></manifest>").getBytes("UTF-8"));
        }
        File apk = new File(manifest.getParentFile(), "plugin.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        PackageInfo system = new PackageInfo();
        system.packageName = PLUGIN;
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = PLUGIN;
        system.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(system);
        assertEquals(PackageManager.INSTALL_SUCCEEDED, PluginManagerClient.getInstance()
                .installPackageFromSys(context.getPackageManager().getPackageInfo(PLUGIN, 0), null, 0));
        ReflectionHelpers.setStaticField(PluginProcessManager.class, "ready", false);
        assertTrue(PluginProcessManager.prepareProcess(context, 0, PLUGIN, PLUGIN));

        List<Object[]> systemCalls = new ArrayList<>();
        INotificationManager systemManager = CloneHookTestBase.fake(INotificationManager.class, new HashMap<String, Object>(), systemCalls);
        INotificationManager hooked = (INotificationManager) Proxy.newProxyInstance(INotificationManager.class.getClassLoader(),
                new Class[]{INotificationManager.class}, new NotificationManagerHook(context, systemManager));

        Notification notification = new Notification.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("hi").build();
        hooked.enqueueNotificationWithTag(PLUGIN, PLUGIN, "t", 5, notification, 0);

        assertEquals(1, systemCalls.size());
        Object[] args = systemCalls.get(0);
        assertEquals(context.getPackageName(), args[0]);
        assertEquals(context.getPackageName(), args[1]);
        // The plug-in's id 5 stands for an id the host's notification table hands out.
        assertTrue(!Integer.valueOf(5).equals(args[3]));
        Notification posted = (Notification) args[4];
        assertEquals(NotificationIconMap.getNotificationIcon(PLUGIN), posted.icon);
        // The host has no channel "chat": the plug-in's channel is named after the plug-in.
        assertEquals(PLUGIN + "_chat", posted.getChannelId());

        // The clone cancels its id 5; the host's notification under the host-side id goes.
        hooked.cancelNotificationWithTag(PLUGIN, PLUGIN, "t", 5, 0);
        Object[] cancel = systemCalls.get(1);
        assertEquals(context.getPackageName(), cancel[0]);
        assertEquals(context.getPackageName(), cancel[1]);
        assertEquals(args[2], cancel[2]);
        assertEquals(args[3], cancel[3]);
    }
}
