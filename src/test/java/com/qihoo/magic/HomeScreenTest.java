package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.helper.ShareHelper;
import com.dralerio.droidplugin.stub.ActivityProxy;
import com.dralerio.droidplugin.stub.PluginMainActivity;
import com.dralerio.droidplugin.stub.StubComponentsTest;
import com.qihoo.lanrovex.MSPluginManager;
import com.qihoo.view.ShareProxyActivity;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.lanrovex.MSPluginManagerImpl;
import com.qihoo.magic.clean.CleanAnimationActivity;
import com.qihoo.magic.clean.uninstall.UnInstallCleanDialogActivity;
import com.qihoo.magic.clean.uninstall.UnInstallCleanService;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import localserver.DownloadServer;
import localserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import unnamed.AddAppFragment;
import unnamed.AppEntry;
import unnamed.CommonDialog;
import unnamed.DrawableConverter;
import unnamed.DockerDbHelper;
import unnamed.FileUtils3;
import unnamed.PendantManager;
import unnamed.PendantPref;
import unnamed.UpdateChecker;
import unnamed.ShortcutHandler;
import unnamed.AppInfoItem;
import unnamed.UserPluginHelper;

/**
 * The home grid and what it starts, with the program's Application: clones are recorded in
 * DockerDBProvider and installed into the engine through UserPluginHelper, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String PKG = "com.example.clone";
    /** The app's launcher activity, a class the clone's process can load. */
    private static final ComponentName MAIN = new ComponentName(PKG, PluginMainActivity.class.getName());

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The engine's core runs in this process for the test; each test starts it afresh.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        ShareHelper.pluginShareMap.clear();
        PluginPackageManager.init(app);
        // Android binds clients to CoreService in the core process; here the bind reaches it directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                PluginPackageManager.getServiceBinder());
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MSPluginManagerImpl.class, "instance", null);
        installSystemApp();
    }

    @After
    public void tearDown() {
        // Later tests in this JVM start without this test's engine core and its clone.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MSPluginManagerImpl.class, "instance", null);
        // The stubs the launches took are bound process-wide.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(lanrovex.StubRegistry.class, "stubsByPid").clear();
        // A launch prepared this process as the clone's stub process.
        DockerClient.setPluginProcessName(null);
        com.dralerio.droidplugin.client.PluginClient.setPluginPackageName(null);
        DockerClient.setDefaultVuid(-1);
        ReflectionHelpers.setStaticField(com.dralerio.droidplugin.core.PluginProcessManager.class, "ready", false);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(com.dralerio.droidplugin.core.PluginProcessManager.class, "applications").clear();
    }

    /** An app installed on the device: an APK built with aapt, with one launcher activity. */
    private void installSystemApp() throws Exception {
        File manifest = tmp.newFile("AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\">"
                    + "<application android:name=\"" + PluginMainActivity.App.class.getName() + "\" android:hasCode=\"false\" android:label=\"Clone\">"
                    + "<activity android:name=\"" + MAIN.getClassName() + "\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/>"
                    + "<category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter><intent-filter><action android:name=\"android.intent.action.SEND\"/>"
                    + "<category android:name=\"android.intent.category.DEFAULT\"/><data android:mimeType=\"*/*\"/>"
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
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, launcher);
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
        Intent open = openAddScreen(home);
        assertEquals(AddAnimationActivity.class.getName(), open.getComponent().getClassName());

        // The add screen lists the device's apps; choosing one returns it with its group.
        AddAnimationActivity add = Robolectric.buildActivity(AddAnimationActivity.class, open).setup().get();
        awaitGone(add.findViewById(R.id.list_loading));
        AddAppFragment list = (AddAppFragment) add.getSupportFragmentManager().findFragmentByTag("add");
        // It read the apps never offered from assets/black_list.conf.
        assertTrue(ReflectionHelpers.<java.util.Set<String>>getStaticField(AddAppFragment.class, "blackListPackages").contains(app.getPackageName()));
        TextView button = new TextView(add);
        button.setTag(new AppEntry("C", app.getPackageManager().getPackageInfo(PKG, 0), "Clone", null, 2));
        list.onClick(button);
        assertEquals(1, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        Intent chosen = shadowOf(add).getResultIntent();
        assertEquals(0, chosen.getBundleExtra("packageInfoBundle").getInt("USER_ID"));

        // A new app: the install goes only through the signature check, which this build fails.
        shadowOf(home).receiveResult(open, 1, chosen);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LanroVex.pluginManager().isPluginApp(PKG, 0));
        assertEquals(0, UserPluginHelper.getRecordCount(app));

        // Another clone of an app when the paid quota is used up goes to PayActivity.
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count", 0).commit();
        shadowOf(home).receiveResult(openAddScreen(home), 1, chosen);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(PKG, pay.getStringExtra("install_pkg"));
    }

    @Test
    public void anAppUninstalledWhileTheAddScreenIsOpenLeavesItsList() throws Exception {
        AddAnimationActivity add = Robolectric.buildActivity(AddAnimationActivity.class, openAddScreen(startHome())).setup().get();
        awaitGone(add.findViewById(R.id.list_loading));
        AddAppFragment list = (AddAppFragment) add.getSupportFragmentManager().findFragmentByTag("add");
        assertTrue(listed(list, PKG));

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listed(list, PKG));
    }

    private static boolean listed(AddAppFragment list, String pkg) {
        android.widget.ArrayAdapter<AppEntry> adapter = ReflectionHelpers.getField(list, "adapter");
        for (int i = 0; i < adapter.getCount(); i++) {
            if (pkg.equals(adapter.getItem(i).packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The add button; Robolectric's data partition reports no free space, so the warning is confirmed. */
    private static Intent openAddScreen(MainActivity home) {
        home.findViewById(R.id.iv_add_open).performClick();
        CommonDialog lowStorage = (CommonDialog) ShadowDialog.getLatestDialog();
        lowStorage.getButtonBar().getButtonOK().performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void awaitGone(View view) {
        long end = System.currentTimeMillis() + 5000;
        while (view.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void renameShowsTheNewNameAndAnEmptyNameIsRefused() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        MainActivity home = startHome();
        AppInfoItem item = awaitGrid(home, 1).get(0);
        ReflectionHelpers.setField(home, "selectedItem", item);

        ReflectionHelpers.callInstanceMethod(home, "showRenameForSelected");
        EditText name = home.findViewById(R.id.et_rename);
        name.setText("");
        home.findViewById(R.id.tv_rename_submit).performClick();
        assertEquals("Clone1", UserPluginHelper.getMultipleName(app, PKG, 0));
        assertEquals(View.GONE, home.findViewById(R.id.rl_rename).getVisibility());

        ReflectionHelpers.callInstanceMethod(home, "showRenameForSelected");
        name.setText("Work");
        home.findViewById(R.id.tv_rename_submit).performClick();
        assertEquals("Work", UserPluginHelper.getMultipleName(app, PKG, 0));
        long end = System.currentTimeMillis() + 5000;
        while (!"Work".equals(awaitGrid(home, 1).get(0).label.toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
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
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        dialog.getButtonBar().getButtonOK().performClick();

        assertFalse(LanroVex.pluginManager().isPluginApp(PKG, 0));
        assertEquals(0, awaitGrid(home, 0).size());
    }

    @Test
    public void tappingACloneEndsInTheClonesOwnActivity() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        tapFirstClone(startHome());
        PluginMainActivity clone = (PluginMainActivity) launchStartedClone();
        assertEquals(MAIN, clone.getIntent().getComponent());
        assertTrue(clone.createdAfterItsApplication);
    }

    @Test
    public void theClonesShortcutEndsInTheClonesOwnActivity() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        startHome();
        Robolectric.buildActivity(JumpBridge.class, shortcut(0)).create();
        assertEquals(MAIN, launchStartedClone().getIntent().getComponent());
    }

    @Test
    public void aShortcutToAnAppOnTheDeviceButNotInTheEngineInstallsAndStartsIt() throws Exception {
        startHome();
        // The second user's shortcut: the app is installed and started for that user.
        Robolectric.buildActivity(JumpBridge.class, shortcut(1)).create();
        assertTrue(LanroVex.pluginManager().isPluginApp(PKG, 1));
        assertEquals(MAIN, launchStartedClone().getIntent().getComponent());
        assertEquals(1, DockerClient.getDefaultVuid());
    }

    @Test
    public void aSecondUsersShortcutPressedWhileItsCloneInstallsStartsItOnceTheInstallEnds() throws Exception {
        // User 1's clone is in the app's table but gone from the engine, which installs it again
        // (as migrateInstalledPackages does); holding the core keeps it in the installing table.
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 1, null));
        LanroVex.pluginManager().deletePackage(PKG, 0, null, 1);
        PackageInfo device = app.getPackageManager().getPackageInfo(PKG, 0);
        Thread install = new Thread(() -> LanroVex.pluginManager().installPackageFromSys(device, 1, null));
        synchronized (PluginPackageManager.getInstance()) {
            install.start();
            for (int i = 0; i < 1000 && !LanroVex.pluginManager().isPackageInstalling(PKG, 1); i++) {
                Thread.sleep(5);
            }
            assertTrue(LanroVex.pluginManager().isPackageInstalling(PKG, 1));
            JumpBridge bridge = Robolectric.buildActivity(JumpBridge.class, shortcut(1)).create().get();
            // The user goes home while it waits (HomeKeyWatcher's call): Robolectric can't fade the window.
            DrawableConverter.removeFloatwin(bridge, bridge.launchingWindow);
        }
        install.join();
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        assertEquals(MAIN, launchStartedClone().getIntent().getComponent());
        assertEquals(1, DockerClient.getDefaultVuid());
    }

    @Test
    public void deletingTheSecondCloneLeavesTheFirstInstalledAndLaunchable() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 1, null));
        UserPluginHelper.removePlugin(app, 1, PKG, null);
        assertFalse(LanroVex.pluginManager().isPluginApp(PKG, 1));
        assertTrue(LanroVex.pluginManager().isPluginApp(PKG, 0));

        tapFirstClone(startHome());
        assertEquals(MAIN, launchStartedClone().getIntent().getComponent());
    }

    @Test
    public void theHomeScreenHearsACloneInstalledAndRemoved() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        assertHomeHears(MSPluginManager.ACTION_PACKAGE_ADDED);
        assertEquals(1, awaitGrid(home, 1).size());

        UserPluginHelper.removePlugin(app, 0, PKG, null);
        assertHomeHears(MSPluginManager.ACTION_PACKAGE_REMOVED);
        assertEquals(0, awaitGrid(home, 0).size());
    }

    /** The engine's last broadcast, for the clone's package, reaches the home screen's receiver. */
    private void assertHomeHears(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        assertEquals("package:" + PKG, last.getDataString());
        boolean heard = false;
        for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(last)) {
            heard |= r instanceof MainActivity.PackageChangeReceiver;
        }
        assertTrue(heard);
    }

    @Test
    public void aShareToTheRemainingAppsStartsTheClone() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, send);

        Intent share = new Intent(Intent.ACTION_SEND).setClassName(app, "magic.share_remain.apps")
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Robolectric.buildActivity(ShareProxyActivity.class, share).create();
        // The share dialog lists the cloned apps only; the user picks the clone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent got = launchStartedClone().getIntent();
        assertEquals(MAIN, got.getComponent());
        assertEquals(Intent.ACTION_SEND, got.getAction());
        assertEquals("hello", got.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aShareOfATextAndAFileReachesTheCloneWithBothItems() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, send);
        ClipData clip = new ClipData("share", new String[]{"text/plain"}, new ClipData.Item("hello"));
        clip.addItem(new ClipData.Item(Uri.fromFile(tmp.newFile("a.txt"))));

        Intent share = new Intent(Intent.ACTION_SEND).setClassName(app, "magic.share_remain.apps")
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        share.setClipData(clip);
        Robolectric.buildActivity(ShareProxyActivity.class, share).create();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals(2, launchStartedClone().getIntent().getClipData().getItemCount());
    }

    @Test
    public void theShareChooserOffersOnlyTheClonesThatTakeAShare() {
        assertEquals("[]", shareEntries());
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        assertEquals("[magic.share_remain.apps]", shareEntries());
        // The core started again offers the clone it finds.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, "magic.share_remain.apps"),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        ShareHelper.pluginShareMap.clear();
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(app);
        assertEquals("[magic.share_remain.apps]", shareEntries());

        UserPluginHelper.removePlugin(app, 0, PKG, null);
        assertEquals("[]", shareEntries());
        // The chooser offers user 0's clones: a second user's clone neither turns them on nor off.
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 1, null));
        assertEquals("[]", shareEntries());
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        UserPluginHelper.removePlugin(app, 1, PKG, null);
        assertEquals("[magic.share_remain.apps]", shareEntries());
    }

    /** The host's entries the device's share chooser lists. */
    private String shareEntries() {
        List<String> names = new java.util.ArrayList<String>();
        for (android.content.pm.ResolveInfo ri : app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName()), 0)) {
            names.add(ri.activityInfo.name);
        }
        return names.toString();
    }

    private static void tapFirstClone(MainActivity home) {
        GridView grid = home.findViewById(R.id.pkg_grid);
        awaitGrid(home, 1);
        home.onItemClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    /**
     * The engine starts a stub activity of a :Plugin<n> process that carries the clone's launch;
     * that process makes the clone's own activity. The main looper runs a task at a time: the
     * launch also shows a floating window whose fade Robolectric can't animate on a window's root
     * view.
     */
    private Activity launchStartedClone() throws Exception {
        Intent started = null;
        for (int i = 0; i < 20 && started == null; i++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().startsWith(ActivityProxy.class.getName())) {
                    started = next;
                }
            }
            if (started == null) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue("no stub activity started", started != null);
        Activity clone = StubComponentsTest.launch(started);
        assertEquals(PluginMainActivity.class, clone.getClass());
        return clone;
    }

    @Test
    public void aCleanWithNothingToFreeShowsTheBestStateText() {
        startHome().findViewById(R.id.rl_clear_app).performClick();
        Intent clean = shadowOf(app).getNextStartedActivity();
        View result = Robolectric.buildActivity(CleanAnimationActivity.class, clean).setup().get()
                .findViewById(R.id.clean_float_best_state_dialog);
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        result.findViewsWithText(found, app.getString(R.string.clean_best_state), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(1, found.size());
    }

    @Test
    public void aShortcutOverThePaidQuotaIsRefusedByJumpBridge() {
        // Two clones of one app; only the first is free and no clone has been paid for.
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 1, null));
        Pref.getDefaultSharedPreferences().edit().putBoolean("has_reload_account", true)
                .putInt("pay_server_count", 0).commit();

        JumpBridge bridge = Robolectric.buildActivity(JumpBridge.class, shortcut(1)).setup().get();
        assertTrue(bridge.isFinishing());
        assertEquals(app.getString(R.string.need_buy_account), ShadowToast.getTextOfLatestToast());
        assertTrue(JumpBridge.canLaunchAccount(PKG, 0));
    }

    @Test
    public void theShortcutEntryEnablesThePrivateLauncherAndFlagsTheClone() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        // The ROMs without launcher shortcuts get ShortcutEntryHelper from ShortcutHandlerFactory.
        ShortcutHandler entryHelper = ReflectionHelpers.callConstructor(
                Class.forName("unnamed.ShortcutEntryHelper").asSubclass(ShortcutHandler.class),
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
        entryHelper.createShortcut(app.getPackageManager().getPackageInfo(PKG, 0), "Clone", 2, 0);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ShortcutEntryActivity.class)));
        // The rows ShortcutEntryActivity lists.
        try (Cursor c = app.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,
                new String[]{"package_name"}, "private_shortcut=?", new String[]{"1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(PKG, c.getString(0));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void theRemoveFlagInEditModeTakesTheEntryOffThePrivateLauncher() throws Exception {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        ContentValues flag = new ContentValues();
        flag.put("private_shortcut", true);
        app.getContentResolver().update(DockerDbHelper.PluginsTable.CONTENT_URI, flag, null, null);
        // Created only: onResume reads the wallpaper, which this runtime cannot; it then loads the list.
        ShortcutEntryActivity entry = Robolectric.buildActivity(ShortcutEntryActivity.class).create().get();
        ReflectionHelpers.callInstanceMethod(entry, "loadShortcuts");
        for (int i = 0; i < 250 && entry.adapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, entry.adapter.getCount());

        GridView grid = entry.findViewById(R.id.grid_shortcut);
        entry.onItemLongClick(grid, null, 0, 0);
        entry.adapter.getView(0, null, grid).findViewById(R.id.item_remove).performClick();
        try (Cursor c = app.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,
                new String[]{"package_name"}, "private_shortcut=?", new String[]{"1"}, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    /** The intent of a launcher shortcut made by ShortcutCreatorBase for the clone in group userId. */
    private Intent shortcut(int userId) {
        return new Intent("com.qihoo.magicmutiple.action.shortcut")
                .setClass(app, JumpBridge.class)
                .putExtra("com.dralerio.droidplugin.target.ComponentName", MAIN.flattenToString())
                .putExtra("USER_ID", userId);
    }

    @Test
    public void removingACloneFromTheDeviceDropsItsRecordAndOffersTheUninstallClean() {
        assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
        // What the Application registers in its :CoreService process.
        new CoreProcessReceiver().registerReceivers(app);
        shadowOf(app.getPackageManager()).removePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, UserPluginHelper.getRecordCount(app));
        assertFalse(LanroVex.pluginManager().isPluginApp(PKG, 0));
        Intent clean = shadowOf(app).getNextStartedService();
        while (clean != null && !UnInstallCleanService.class.getName().equals(clean.getComponent().getClassName())) {
            clean = shadowOf(app).getNextStartedService();
        }
        assertEquals(PKG, clean.getStringExtra("removed_pkg_name"));
        Robolectric.buildIntentService(UnInstallCleanService.class, clean).create().handleIntent();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(UnInstallCleanDialogActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void aCloneTheImporterFindsInTheEngineShowsWithItsName() throws Exception {
        // Installed into the engine only, as by an older version: no record in the provider.
        PackageInfo info = app.getPackageManager().getPackageInfo(PKG, 0);
        assertTrue(LanroVex.pluginManager().installPackageFromSys(info, 0, null) > 0);
        assertEquals(0, UserPluginHelper.getRecordCount(app));

        List<AppInfoItem> items = awaitGrid(startHome(), 1);
        assertEquals("Clone1", items.get(0).label.toString());
    }

    @Test
    public void aCloneInstalledFromItsApkFileShowsWithItsName() throws Exception {
        assertTrue(UserPluginHelper.installPackage(app, app.getPackageManager().getApplicationInfo(PKG, 0).sourceDir, null));
        for (int i = 0; i < 250 && UserPluginHelper.getRecordCount(app) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, UserPluginHelper.getRecordCount(app));

        List<AppInfoItem> items = awaitGrid(startHome(), 1);
        assertEquals("Clone1", items.get(0).label.toString());
    }

    @Test
    @Config(qualifiers = "zh")
    public void homeShowsThePendantAndTheRedDotOnlyAfterAnUpdateIsFound() throws Exception {
        File icon = tmp.newFile("pendant.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PendantPref.setPendantEnable(true);
        PendantPref.setStartTime(0);
        PendantPref.setEndTime(System.currentTimeMillis() / 1000 + 3600);
        PendantPref.setType(0);
        PendantPref.setIconPath(icon.getPath());
        UpdateServer updates = new UpdateServer();
        System.setProperty("magic.update.server", updates.url());
        try {
            assertTrue(UserPluginHelper.installFromSystem(app, PKG, 0, null));
            MainActivity home = startHome();
            assertEquals(View.VISIBLE, home.findViewById(R.id.pendant_id).getVisibility());
            View redDot = home.findViewById(R.id.redhot);
            assertEquals(View.GONE, redDot.getVisibility());

            // Only the app's new version is offered: the silent check fetches it to the recorded path.
            updates.offerApp("com.qihoo.magicmutiple", "DUOKAI_1.3.2.1100", "faster clones", "new apk".getBytes("UTF-8"));
            new UpdateChecker(app).scheduleCheck();
            long end = System.currentTimeMillis() + 10000;
            while (redDot.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
                Thread.sleep(20);
            }
            assertEquals(View.VISIBLE, redDot.getVisibility());
            assertTrue(UpdateChecker.isFileHashMatch(unnamed.UpgradePrefs.getSourcePath(), unnamed.UpgradePrefs.getMd5()));
        } finally {
            System.clearProperty("magic.update.server");
            updates.stop();
        }
    }

    @Test
    public void aPendantAppWaitingForInstallIsKeptInTheAppsOwnFiles() throws Exception {
        // The offered app is not on the device yet; its APK is already fetched to the update folder.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        File fetched = new File(app.getFilesDir(), "Update/pendant_app.apk");
        fetched.getParentFile().mkdirs();
        Files.copy(new File(tmp.getRoot(), "clone.apk").toPath(), fetched.toPath());
        DownloadServer icons = new DownloadServer();
        icons.addFile("/icon.png", new byte[]{1, 2, 3});
        File config = tmp.newFile("cloud_config.json");
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write(("{\"pendant2\":{\"enabled\":true,\"type\":1,\"icon_url\":\"" + icons.url("/icon.png") + "\","
                    + "\"local\":{\"install_type\":0,\"package_name\":\"" + PKG + "\",\"apks\":[{\"name\":\"pendant_app\","
                    + "\"md5\":\"" + FileUtils3.getFileMd5(fetched.getPath()) + "\",\"url\":\"" + icons.url("/none.apk") + "\","
                    + "\"filesize\":\"" + fetched.length() + "\"}]}}}").getBytes("UTF-8"));
        }
        PendantManager pendants = new PendantManager(app);
        pendants.registerUpdateReceiver(app);
        try {
            UpdateInfo downloaded = new UpdateInfo();
            downloaded.name = "cloud_config.json";
            downloaded.localPath = config.getPath();
            app.sendBroadcast(new Intent("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED").putExtra("KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED", downloaded));
            long end = System.currentTimeMillis() + 10000;
            while (TextUtils.isEmpty(PendantPref.getInstallPath()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
                Thread.sleep(20);
            }
            assertTrue(PendantPref.getInstallPath(), PendantPref.getInstallPath().startsWith(app.getFilesDir().getPath() + File.separator));
        } finally {
            pendants.stop();
            icons.stop();
        }
    }
}
