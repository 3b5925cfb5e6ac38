package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.PluginApplicationTest;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.helper.PluginUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import lanrovex.ExtendedPackageInfo;
import lanrovex.ParcelableList;

@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class PluginPackageManagerTest {

    private Context context;
    private File apk;
    private IPluginManager remote;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Properties p = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        apk = new File(p.getProperty("android_resource_apk"));
        // One core process per test: fresh folders and a fresh manager.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(context);
        // The binder a client gets by binding CoreService; calls go through its Parcel
        // marshalling, as from another process.
        IBinder binder = Robolectric.buildService(CoreService.class).create().get().onBind(new Intent());
        remote = new IPluginManager.Stub.Proxy(binder);
    }

    @Test
    public void installFromFileQueryAndUninstall() throws Exception {
        final List<String> events = new ArrayList<>();
        IPackageInstallCallback callback = new IPackageInstallCallback.Stub() {
            @Override
            public void onStarted(String packageName) {
                events.add("started " + packageName);
            }

            @Override
            public void onProgress(String packageName, int progress) {
            }

            @Override
            public void onFinished(String packageName, boolean success) {
                events.add("finished " + packageName + " " + success);
            }
        };
        String pkg = context.getPackageName();

        assertEquals(PackageManager.INSTALL_SUCCEEDED, remote.installPackage(apk.getPath(), 0, callback, 2));
        assertEquals("started " + pkg, events.get(0));
        assertEquals("finished " + pkg + " true", events.get(1));

        assertTrue(remote.isPluginPackage(pkg, 2));
        assertFalse(remote.isPluginPackage(pkg, 0));
        assertEquals(2, remote.getInstallType(pkg, 2));
        PackageInfo info = remote.getPackageInfo(pkg, 0, 2);
        assertEquals(pkg, info.packageName);
        File copy = new File(info.applicationInfo.sourceDir);
        assertTrue(copy.isFile());
        assertEquals(apk.length(), copy.length());
        List<?> installed = remote.getInstalledPackages(0, 2).getList();
        assertEquals(1, installed.size());
        assertEquals(pkg, ((PackageInfo) installed.get(0)).packageName);

        remote.deletePackage(pkg, 0, callback, 2);
        assertEquals("finished " + pkg + " true", events.get(2));
        assertFalse(remote.isPluginPackage(pkg, 2));
        assertNull(remote.getPackageInfo(pkg, 0, 2));
        assertFalse(copy.exists());
        assertEquals(0, remote.getInstallType(pkg, 2));
    }

    @Test
    public void installedAppRunsFromItsOwnApkAndSurvivesARestart() throws Exception {
        PackageInfo system = new PackageInfo();
        system.packageName = context.getPackageName();
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.sourceDir = apk.getPath();

        assertEquals(PackageManager.INSTALL_SUCCEEDED, remote.installPackageFromSys(system, null, 0));
        assertEquals(1, remote.getInstallType(context.getPackageName(), 0));
        assertEquals(apk.getPath(), remote.getPackageInfo(context.getPackageName(), 0, 0).applicationInfo.sourceDir);

        // A restarted core process reads the record back from the plug-in folder.
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(context);
        assertTrue(PluginPackageManager.getInstance().isPackageInstalled(context.getPackageName(), 0));
        assertEquals(1, PluginPackageManager.getInstance().getInstallType(context.getPackageName(), 0));
    }

    @Test
    public void badApkPathsAreRefused() throws Exception {
        assertEquals(PackageManager.INSTALL_FAILED_INVALID_URI, remote.installPackage("/no/such.apk", 0, null, 0));
        File junk = File.createTempFile("junk", ".apk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a zip".getBytes());
        }
        assertEquals(PackageManager.INSTALL_FAILED_INVALID_APK, remote.installPackage(junk.getPath(), 0, null, 0));
        assertTrue(remote.getInstalledPackages(0, 0).getList().isEmpty());
    }
    @Test
    public void componentQueriesAndTheFilledListCrossTheBinder() throws Exception {
        String pkg = context.getPackageName();
        ParcelableList<PackageInfo> list = new ParcelableList<>(new ArrayList<PackageInfo>());
        int before = remote.queryInstalledPackages("proc", list, 2);
        assertTrue(list.getList().isEmpty());

        assertEquals(PackageManager.INSTALL_SUCCEEDED, remote.installPackage(apk.getPath(), 0, null, 2));
        // The caller's own list is filled from the answer, and the version tells it changed.
        int after = remote.queryInstalledPackages("proc", list, 2);
        assertTrue(after != before);
        assertEquals(pkg, list.getList().get(0).packageName);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = remote.queryIntentActivities(main, null, 0, 2);
        assertFalse(found.isEmpty());
        String launcher = found.get(0).activityInfo.name;
        ActivityInfo byName = remote.getActivityInfo(new ComponentName(pkg, launcher), 0, 2);
        assertEquals(launcher, byName.name);
        // The component's app points at the plug-in's copy of the APK.
        assertEquals(remote.getApplicationInfo(pkg, 0, 2).sourceDir, byName.applicationInfo.sourceDir);
        assertEquals(launcher, remote.getLaunchIntentForPackage(pkg, 2).getComponent().getClassName());
        assertTrue(remote.queryIntentActivities(main, null, 0, 0).isEmpty());
        assertNull(remote.getActivityInfo(new ComponentName(pkg, "no.Such"), 0, 2));
    }

    @Test
    public void installRecordKeepsUidAndVersionCodeAbove65535() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        info.versionCode = 2019070101;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.uid = 1010123;
        info.applicationInfo.nativeLibraryDir = "/lib";
        File record = new File(context.getFilesDir(), "appinfo.txt");
        PluginUtils.writeInstallInfo(info, apk.getPath(), record.getPath(), 2);
        ExtendedPackageInfo read = PluginUtils.readInstallInfo(record);
        assertEquals(2, read.pluginFlags);
        assertEquals(1010123, read.applicationInfo.uid);
        assertEquals(2019070101, read.versionCode);
    }
}
