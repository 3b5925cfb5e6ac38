package com.dopen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.stub.PluginMainActivity;
import com.dralerio.droidplugin.stub.StubComponentsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lanrovex.ActivityManagerHook;
import lanrovex.CloneHookTestBase;

/**
 * A cloned app's PendingIntent is issued by the host pointing at a bridge; when it fires, the
 * bridge hands the app's own intent to the plug-in component.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = PendingIntentBridgeTest.App.class)
public class PendingIntentBridgeTest {
    public static class App extends PluginApplication {
    }

    private static final String PLUGIN = "com.example.plugin";
    private final int USER;

    /** A clone of the first user and one of a second user. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "user {0}")
    public static List<Object[]> users() {
        return java.util.Arrays.asList(new Object[]{0}, new Object[]{1});
    }

    public PendingIntentBridgeTest(int user) {
        USER = user;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Statics outlive a test in Robolectric's class loader: a fresh core and stub process.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(context);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(PluginProcessManager.class, "ready", false);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(PluginProcessManager.class, "applications").clear();
        ReflectionHelpers.setStaticField(PluginServiceManager.class, "gPluginServiceManager", null);
        ReflectionHelpers.setStaticField(ReceiverManager.class, "instance", null);
        DockerClient.setPluginProcessName(null);
        PluginAlarmReceiver.received = null;

        File manifest = new File(tmp.newFolder(), "AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PLUGIN + "\">"
                    + "<application android:hasCode=\"false\">"
                    + "<receiver android:name=\"" + PluginAlarmReceiver.class.getName() + "\"><intent-filter><action android:name=\"com.example.plugin.ALARM\"/></intent-filter></receiver>"
                    + "<activity android:name=\"" + PluginMainActivity.class.getName() + "\"/>"
                    + "</application></manifest>").getBytes("UTF-8"));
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
                .installPackageFromSys(context.getPackageManager().getPackageInfo(PLUGIN, 0), null, USER));
    }

    @After
    public void tearDown() {
        // This JVM's later tests run as the host process again.
        DockerClient.setPluginProcessName(null);
        PluginClient.setPluginPackageName(null);
        DockerClient.setDefaultVuid(-1);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(lanrovex.StubRegistry.class, "stubsByPid").clear();
        // ... without this test's plug-in: its core, its client and its plug-in root go.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
    }

    @Test
    public void aPluginsAlarmPendingIntentReachesItsReceiverThroughTheBridge() throws Exception {
        PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN);
        ComponentName alarm = new ComponentName(PLUGIN, PluginAlarmReceiver.class.getName());

        // The app's PendingIntent.getBroadcast for its alarm, through the hooked activity manager:
        // the host asks the system for one of the receiver bridge, which the system sends when it fires.
        List<Object[]> systemCalls = new ArrayList<>();
        IActivityManager am = (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class[]{IActivityManager.class},
                new ActivityManagerHook(context, CloneHookTestBase.fake(IActivityManager.class, new HashMap<String, Object>(), systemCalls)));
        am.getIntentSenderWithFeature(ActivityManager.INTENT_SENDER_BROADCAST, PLUGIN, null, null, null, 0,
                new Intent[]{new Intent("com.example.plugin.ALARM").setComponent(alarm).putExtra("n", 3)}, new String[1], PendingIntent.FLAG_IMMUTABLE, null, USER);
        assertEquals(context.getPackageName(), systemCalls.get(0)[1]);
        Intent fired = ((Intent[]) systemCalls.get(0)[6])[0];
        assertEquals(PendingIntentReceiverBridge.class.getName(), fired.getComponent().getClassName());
        context.sendBroadcast(fired);
        for (int i = 0; i < 50 && PluginAlarmReceiver.received == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(PluginAlarmReceiver.received);
        assertEquals("com.example.plugin.ALARM", PluginAlarmReceiver.received.getAction());
        assertEquals(3, PluginAlarmReceiver.received.getIntExtra("n", 0));
    }

    @Test
    @Config(shadows = StubComponentsTest.HookedRegistrations.class)
    public void aRunningClonesOwnReceiverGetsItsAlarmsExtras() throws Exception {
        // The clone runs: its activity, started from the engine, registers a receiver of its own
        // for its alarm's action (through its process's hooked activity manager), on its own thread.
        Intent launch = new Intent().setComponent(new ComponentName(PLUGIN, PluginMainActivity.class.getName()));
        assertEquals(0, PluginManagerClient.getInstance().startMainActivityByService(launch, null, -1, null, null, USER));
        shadowOf(Looper.getMainLooper()).idle();
        final java.util.concurrent.BlockingQueue<Intent> got = new java.util.concurrent.LinkedBlockingQueue<>();
        android.os.HandlerThread own = new android.os.HandlerThread("clone");
        own.start();
        StubComponentsTest.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, new android.content.IntentFilter("com.example.plugin.ALARM"), null, new android.os.Handler(own.getLooper()), Context.RECEIVER_EXPORTED);
        List<Object[]> systemCalls = new ArrayList<>();
        IActivityManager am = (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class[]{IActivityManager.class},
                new ActivityManagerHook(context, CloneHookTestBase.fake(IActivityManager.class, new HashMap<String, Object>(), systemCalls)));
        am.getIntentSenderWithFeature(ActivityManager.INTENT_SENDER_BROADCAST, PLUGIN, null, null, null, 0,
                new Intent[]{new Intent("com.example.plugin.ALARM").putExtra("n", 5)}, new String[1], PendingIntent.FLAG_IMMUTABLE, null, USER);
        // The device hands the fired alarm to the bridge. The main looper stays still: the static
        // receiver's stub, which in this one JVM shares the core's intent, reads it only after.
        new PendingIntentReceiverBridge().onReceive(context, ((Intent[]) systemCalls.get(0)[6])[0]);
        Intent alarm = got.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        own.quit();
        assertEquals(5, alarm.getIntExtra("n", 0));
    }

    @Test
    public void aPluginsActivitySenderDeliversItsExtrasAndAWebLinkGoesToTheDevice() throws Exception {
        PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN);
        List<Object[]> systemCalls = new ArrayList<>();
        IActivityManager am = (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class[]{IActivityManager.class},
                new ActivityManagerHook(context, CloneHookTestBase.fake(IActivityManager.class, new HashMap<String, Object>(), systemCalls)));
        ComponentName main = new ComponentName(PLUGIN, PluginMainActivity.class.getName());
        am.getIntentSenderWithFeature(ActivityManager.INTENT_SENDER_ACTIVITY, PLUGIN, null, null, null, 0,
                new Intent[]{new Intent().setComponent(main).putExtra("n", 4)}, new String[1], PendingIntent.FLAG_IMMUTABLE, null, USER);
        Uri link = Uri.parse("https://example.com/news");
        am.getIntentSenderWithFeature(ActivityManager.INTENT_SENDER_ACTIVITY, PLUGIN, null, null, null, 0,
                new Intent[]{new Intent(Intent.ACTION_VIEW, link)}, new String[1], PendingIntent.FLAG_IMMUTABLE, null, USER);

        // The clone's own activity sender fires the host's bridge, which starts the clone's activity
        // in a stub; the activity reads its own extras.
        Intent fired = ((Intent[]) systemCalls.get(0)[6])[0];
        assertEquals(PendingIntentActivityBridge.class.getName(), fired.getComponent().getClassName());
        Robolectric.buildActivity(PendingIntentActivityBridge.class, fired).create();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(4, StubComponentsTest.launch(stub).getIntent().getIntExtra("n", 0));

        // The web link's sender is left to the device: firing it asks for whatever views the link.
        Intent web = ((Intent[]) systemCalls.get(1)[6])[0];
        context.startActivity(web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(link, opened.getData());
        assertNull(opened.getComponent());
    }
}
