package com.qihoo.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import lanrovex.BadgeManager;

/**
 * The app reaches the engine through LanroVex.pluginManager(): MSPluginManagerImpl, then
 * PluginManagerClient, which takes the manager's binder from CoreProvider, then the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MSPluginManagerImplTest.App.class)
public class MSPluginManagerImplTest {
    /** The host application; the engine boots in it as in DockerApplication. */
    public static class App extends PluginApplication {
    }

    private static final String PLUGIN = "com.example.plugin";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Statics outlive a test in Robolectric's class loader: each test gets a fresh core
        // process (folders and manager) and a client that has not connected yet.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(context);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MSPluginManagerImpl.class, "instance", null);
    }

    /** An APK of one launcher activity, built with aapt as a real build would. */
    private File buildPluginApk() throws Exception {
        return buildApk(PLUGIN, ".Other");
    }

    private File buildApk(String pkg, String otherActivity) throws Exception {
        File manifest = new File(tmp.newFolder(), "AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\""
                    + " android:versionCode=\"3\" android:versionName=\"1.2\">"
                    + "<application android:hasCode=\"false\" android:label=\"Plugin\">"
                    + "<activity android:name=\".Main\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/>"
                    + "<category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter></activity>"
                    + "<activity android:name=\"" + otherActivity + "\"/>"
                    + "</application></manifest>").getBytes("UTF-8"));
        }
        File apk = new File(manifest.getParentFile(), "plugin.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return apk;
    }

    @Test
    public void installQueryAndDeleteThroughThePublicApi() throws Exception {
        MSPluginManager pm = LanroVex.pluginManager();
        File apk = buildPluginApk();

        assertEquals(PackageManager.INSTALL_SUCCEEDED, pm.installPackage(apk.getPath(), 0, null, 0));

        assertTrue(pm.isPluginApp(PLUGIN, 0));
        assertFalse(pm.isPluginApp(PLUGIN, 1));
        assertFalse(pm.isPackageInstalling(PLUGIN, 0));
        assertEquals(MSPluginManager.APP_FROM_DOWNLOAD, pm.getInstallType(PLUGIN, 0));
        PackageInfo info = pm.getPackageInfo(PLUGIN, 0, 0);
        assertEquals(3, info.versionCode);
        assertEquals(PLUGIN, pm.getApplicationInfo(PLUGIN, 0, 0).packageName);
        List<PackageInfo> installed = pm.getInstalledPackages(0, 0);
        assertEquals(1, installed.size());
        Intent launch = pm.getLaunchIntentForPackage(PLUGIN, 0);
        assertEquals(PLUGIN + ".Main", launch.getComponent().getClassName());

        pm.deletePackage(PLUGIN, 0, null, 0);
        assertFalse(pm.isPluginApp(PLUGIN, 0));
        assertNull(pm.getPackageInfo(PLUGIN, 0, 0));
        assertEquals(MSPluginManager.APP_FROM_UNKNOWN, pm.getInstallType(PLUGIN, 0));
    }

    @Test
    public void anInstalledAppIsClonedFromItsOwnApk() throws Exception {
        File apk = buildPluginApk();
        PackageInfo system = new PackageInfo();
        system.packageName = PLUGIN;
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = PLUGIN;
        system.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(system);
        PackageInfo fromSystem = context.getPackageManager().getPackageInfo(PLUGIN, 0);

        MSPluginManager pm = LanroVex.pluginManager();
        assertEquals(PackageManager.INSTALL_SUCCEEDED, pm.installPackageFromSys(fromSystem, 0, null));
        assertEquals(MSPluginManager.APP_FROM_INSTALLED, pm.getInstallType(PLUGIN, 0));
        assertEquals(apk.getPath(), pm.getApplicationInfo(PLUGIN, 0, 0).sourceDir);
    }

    @Test
    public void badApksAreRefusedWithTheManagersCodes() throws Exception {
        MSPluginManager pm = LanroVex.pluginManager();
        assertEquals(PackageManager.INSTALL_FAILED_INVALID_URI, pm.installPackage("/no/such.apk", 0, null, 0));
        File junk = tmp.newFile("junk.apk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a zip".getBytes());
        }
        assertEquals(PackageManager.INSTALL_FAILED_INVALID_APK, pm.installPackage(junk.getPath(), 0, null, 0));
        assertTrue(pm.getInstalledPackages(0, 0).isEmpty());
    }

    @Test
    public void aLauncherBadgeBroadcastBecomesTheAppsBadgeCount() {
        // A Samsung launcher takes BADGE_COUNT_UPDATE broadcasts; the engine catches a plug-in's.
        ShadowBuild.setManufacturer("samsung");
        ReflectionHelpers.setStaticField(BadgeManager.class, "instance", null);
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", PLUGIN)
                .putExtra("badge_count_class_name", PLUGIN + ".Main")
                .putExtra("badge_count", 4);
        PluginManagerClient.getInstance().handleBadge("com.example.other", "com.example.other", null, 2);
        // In the clone's process the core's manager is not at hand; the count reaches it through the client.
        PluginPackageManager core = PluginPackageManager.getInstance();
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        try {
            assertTrue(BadgeManager.getInstance().handleBroadcast(badge));
        } finally {
            ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", core);
        }

        MSBadgeManager badges = LanroVex.badgeManager();
        assertEquals(4, badges.queryBadgeCount(PLUGIN));
        assertEquals(6, badges.queryBadgeTotalCount());
        assertFalse(BadgeManager.getInstance().handleBroadcast(new Intent("some.other.ACTION")));

        PluginPackageManager.getInstance().clearBadge(PLUGIN);
        assertEquals(0, badges.queryBadgeCount(PLUGIN));
        assertEquals(2, badges.queryBadgeTotalCount());
    }

    @Test
    public void bindersOfTheHostAndThePluginsAreHandedOutByName() {
        MSPluginManager pm = LanroVex.pluginManager();
        Binder fromPlugin = new Binder();
        Binder fromHost = new Binder();
        Binder fromHostProcess = new Binder();
        pm.addPluginBinder(PLUGIN, "svc", fromPlugin);
        pm.addMainBinder("host.svc", fromHost, 0);
        pm.addMainBinder("host.svc", fromHostProcess, "p1", 0);

        assertSame(fromPlugin, pm.getBinderFromPlugin("svc", PLUGIN, 0));
        assertSame(fromHost, pm.getBinderFromPlugin("host.svc", null, 0));
        assertSame(fromHostProcess, pm.getBinderFromPlugin("host.svc", null, "p1", 0));

        pm.removePluginBinder(PLUGIN, "svc");
        pm.removeMainBinder("host.svc", "p1", 0);
        assertNull(pm.getBinderFromPlugin("svc", PLUGIN, 0));
        assertNull(pm.getBinderFromPlugin("host.svc", null, "p1", 0));
        assertSame(fromHost, pm.getBinderFromPlugin("host.svc", null, 0));
    }

    @Test
    public void relevantPackagesComeFromTheSdksAnInstalledAppCarries() throws Exception {
        // An app that embeds Weibo's login SDK works with the Weibo app.
        PackageInfo withSdk = new PackageInfo();
        withSdk.packageName = "com.example.social";
        withSdk.applicationInfo = new ApplicationInfo();
        withSdk.applicationInfo.packageName = withSdk.packageName;
        withSdk.applicationInfo.sourceDir = buildApk(withSdk.packageName, "com.sina.weibo.sdk.component.WeiboSdkBrowser").getPath();
        shadowOf(context.getPackageManager()).installPackage(withSdk);

        assertEquals(Arrays.asList("com.sina.weibo"),
                Arrays.asList(LanroVex.pluginManager().getRelevantPackages("com.example.social", 0)));
        assertEquals(0, LanroVex.pluginManager().getRelevantPackages(PLUGIN, 0).length);
    }

    @Test
    public void aClonedAppBackOnExternalStorageIsRegisteredAgain() throws Exception {
        PackageInfo system = new PackageInfo();
        system.packageName = PLUGIN;
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = PLUGIN;
        system.applicationInfo.sourceDir = buildPluginApk().getPath();
        shadowOf(context.getPackageManager()).installPackage(system);
        MSPluginManager pm = LanroVex.pluginManager();
        pm.installPackageFromSys(context.getPackageManager().getPackageInfo(PLUGIN, 0), 0, null);

        // The app moved to the SD card; when the card is back the clone follows its new APK.
        String moved = buildPluginApk().getPath();
        system.applicationInfo.sourceDir = moved;
        shadowOf(context.getPackageManager()).installPackage(system);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.notaclone";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.sourceDir = buildApk(other.packageName, ".Other").getPath();
        shadowOf(context.getPackageManager()).installPackage(other);
        context.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[]{PLUGIN, "com.example.notaclone"}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(moved, pm.getApplicationInfo(PLUGIN, 0, 0).sourceDir);
        assertFalse(pm.isPluginApp("com.example.notaclone", 0));
    }
}
