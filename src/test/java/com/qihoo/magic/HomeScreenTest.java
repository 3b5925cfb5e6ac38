package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.lanrovex.MSPluginManagerImpl;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.AppInfoItem;
import unnamed.UserPluginHelper;

/**
 * The home grid and what it starts, with the program's Application: clones are recorded in
 * DockerDBProvider and installed into the engine through UserPluginHelper, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String PKG = "com.example.clone";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The engine's core runs in this process for the test; each test starts it afresh.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(app);
        // Android binds clients to CoreService in the core process; here the bind reaches it directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                PluginPackageManager.getServiceBinder());
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MSPluginManagerImpl.class, "instance", null);
        installSystemApp();
    }

    /** An app installed on the device: an APK built with aapt, with one launcher activity. */
    private void installSystemApp() throws Exception {
        File manifest = tmp.newFile("AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\">"
                    + "<application android:hasCode=\"false\" android:label=\"Clone\">"
                    + "<activity android:name=\".Main\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/>"
                    + "<category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter></activity></application></manifest>").getBytes("UTF-8"));
        }
        File apk = new File(tmp.getRoot(), "clone.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Clone";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private MainActivity startHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitGrid(home, -1);
        return home;
    }

    /** The grid is filled by a scan thread, then on the main thread. */
    private static List<AppInfoItem> awaitGrid(MainActivity home, int count) {
        GridView grid = home.findViewById(R.id.pkg_grid);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (count < 0 ? grid.getAdapter().getCount() > 0 : grid.getAdapter().getCount() == count) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.callInstanceMethod(grid.getAdapter(), "getItems");
    }

    @Test
    public void gridShowsTheClonesRecordedInTheProvider() {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        assertTrue(LanroVex.pluginManager().isPluginApp(PKG, 0));

        List<AppInfoItem> items = awaitGrid(startHome(), 1);
        assertEquals(1, items.size());
        assertEquals(PKG, items.get(0).packageInfo.packageName);
        assertEquals("Clone1", items.get(0).label.toString());
    }

    @Test
    public void addingAnAppIsRefusedWithoutTheKeyOrSentToPaymentOverQuota() throws Exception {
        MainActivity home = startHome();
        PackageInfo chosen = app.getPackageManager().getPackageInfo(PKG, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("packageInfo", chosen);
        bundle.putInt("USER_ID", 0);
        Intent result = new Intent().putExtra("packageInfoBundle", bundle);

        // A new app: the install goes only through the signature check, which this build fails.
        shadowOf(home).receiveResult(new Intent(home, AddAnimationActivity.class), 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LanroVex.pluginManager().isPluginApp(PKG, 0));
        assertEquals(0, UserPluginHelper.getRecordCount(app));

        // A second clone of an app when the paid quota is used up goes to PayActivity.
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count", 0).commit();
        bundle.putInt("USER_ID", 1);
        shadowOf(home).receiveResult(new Intent(home, AddAnimationActivity.class), 1, result);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(PKG, pay.getStringExtra("install_pkg"));
    }

    @Test
    public void renameShowsTheNewNameAndAnEmptyNameIsRefused() {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        MainActivity home = startHome();
        AppInfoItem item = awaitGrid(home, 1).get(0);
        ReflectionHelpers.setField(home, "selectedItem", item);

        ReflectionHelpers.callInstanceMethod(home, "showRenameForSelected");
        EditText name = home.findViewById(R.id.et_rename);
        name.setText("");
        home.findViewById(R.id.tv_rename_submit).performClick();
        assertEquals("Clone1", UserPluginHelper.getMultipleName(app, PKG, 0));

        ReflectionHelpers.callInstanceMethod(home, "showRenameForSelected");
        name.setText("Work");
        home.findViewById(R.id.tv_rename_submit).performClick();
        assertEquals("Work", UserPluginHelper.getMultipleName(app, PKG, 0));
        long end = System.currentTimeMillis() + 5000;
        while (!"Work".equals(awaitGrid(home, 1).get(0).label.toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Work", awaitGrid(home, 1).get(0).label.toString());
    }

    @Test
    public void deletingACloneRemovesItFromTheEngineAndTheGrid() {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        MainActivity home = startHome();
        AppInfoItem item = awaitGrid(home, 1).get(0);
        ReflectionHelpers.setField(home, "selectedItem", item);

        ReflectionHelpers.callInstanceMethod(home, "showDeleteConfirm",
                ReflectionHelpers.ClassParameter.from(android.view.View.class, null));
        unnamed.CommonDialog dialog = (unnamed.CommonDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButtonBar().getButtonOK().performClick();

        assertFalse(LanroVex.pluginManager().isPluginApp(PKG, 0));
        assertEquals(0, awaitGrid(home, 0).size());
    }

    @Test
    public void tappingACloneLaunchesItInTheEngine() {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        MainActivity home = startHome();
        GridView grid = home.findViewById(R.id.pkg_grid);
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        home.onItemClick(grid, cell, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertLaunched(PKG + ".Main");
    }

    @Test
    public void aShortcutOpensTheCloneThroughJumpBridge() {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        Intent shortcut = new Intent("com.qihoo.magicmutiple.action.shortcut")
                .setClass(app, JumpBridge.class)
                .putExtra("com.dralerio.droidplugin.target.ComponentName", PKG + "/" + PKG + ".Main")
                .putExtra("USER_ID", 0);
        Robolectric.buildActivity(JumpBridge.class, shortcut).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertLaunched(PKG + ".Main");
    }

    /** The engine starts a clone's activity in a stub that carries the target. */
    private void assertLaunched(String targetActivity) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        String all = started.toUri(0) + " " + String.valueOf(started.getExtras());
        assertTrue(all, all.contains(targetActivity));
    }
}
