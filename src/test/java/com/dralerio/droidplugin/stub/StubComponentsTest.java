package com.dralerio.droidplugin.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.IActivityManager;
import android.app.IServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.client.IBindService;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.core.UriRedirector;
import com.dralerio.droidplugin.pm.PluginCallback;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.service.proxy.ContentProviderProxy;
import com.nornezo.hook.handle.PluginInstrumentation;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.magic.CoreProcessReceiver;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.clean.CleanAnimationActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.MSPluginManagerImpl;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import lanrovex.ActivityManagerHook;
import lanrovex.CloneHookTestBase;
import lanrovex.PluginIntent;
import unnamed.ForceStopper;
import unnamed.UserPluginHelper;
import unnamed.WhiteListStore;

/** A cloned app's service, static receiver and provider run in a stub process through the stub slots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubComponentsTest.App.class)
public class StubComponentsTest {
    /** The host application; the engine boots in it as in DockerApplication. */
    public static class App extends PluginApplication {
    }

    private static final String PLUGIN = "com.example.plugin";
    private static final int USER = 0;
    private static final String NOTES = "com.example.plugin.notes";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The stub process goes back to being no plug-in's, for the tests after this one. */
    @After
    public void leaveThePluginProcess() {
        DockerClient.setPluginProcessName(null);
        PluginClient.setPluginPackageName(null);
        DockerClient.setDefaultVuid(-1);
        ReflectionHelpers.setStaticField(PluginProcessManager.class, "ready", false);
        // The stubs the launches took are bound process-wide.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(lanrovex.StubRegistry.class, "stubsByPid").clear();
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Statics outlive a test in Robolectric's class loader: a fresh core and stub process.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        PluginPackageManager.init(context);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MSPluginManagerImpl.class, "instance", null);
        // The core process's provider hands out the manager's binder.
        Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);
        ReflectionHelpers.setStaticField(PluginProcessManager.class, "ready", false);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(PluginProcessManager.class, "applications").clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(PluginProcessManager.class, "compatibilityInfos").clear();
        ReflectionHelpers.setStaticField(PluginServiceManager.class, "gPluginServiceManager", null);
        ReflectionHelpers.setStaticField(ReceiverManager.class, "instance", null);
        DockerClient.setPluginProcessName(null);
        PluginEchoService.created = false;
        PluginEchoService.destroyed = false;
        PluginEchoService.started = null;
        PluginPingReceiver.received = null;
        PluginPingReceiver.count = 0;

        // An app installed on the device, cloned into the engine.
        File apk = buildPluginApk();
        PackageInfo system = new PackageInfo();
        system.packageName = PLUGIN;
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = PLUGIN;
        system.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(system);
        assertEquals(PackageManager.INSTALL_SUCCEEDED, PluginManagerClient.getInstance()
                .installPackageFromSys(context.getPackageManager().getPackageInfo(PLUGIN, 0), null, USER));
    }

    private File buildPluginApk() throws Exception {
        File manifest = new File(tmp.newFolder(), "AndroidManifest.xml");
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PLUGIN + "\">"
                    + "<application android:name=\"" + PluginMainActivity.App.class.getName() + "\" android:hasCode=\"false\">"
                    + "<activity android:name=\"" + PluginMainActivity.class.getName() + "\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter></activity>"
                    + "<service android:name=\"" + PluginEchoService.class.getName() + "\"/>"
                    + "<service android:name=\"" + PluginJobService.class.getName() + "\"/>"
                    + "<receiver android:name=\"" + PluginPingReceiver.class.getName() + "\"><intent-filter>"
                    + "<action android:name=\"" + LanroVex.MMBAKCHAT_START + "\"/></intent-filter></receiver>"
                    + "<provider android:name=\"" + PluginNotesProvider.class.getName() + "\" android:authorities=\"" + NOTES + "\"/>"
                    + "</application></manifest>").getBytes("UTF-8"));
        }
        File apk = new File(manifest.getParentFile(), "plugin.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return apk;
    }

    /** The intent the engine sends a stub slot for a plug-in component. */
    private static Intent stubIntent(Class<?> stub, Intent pluginIntent, Object targetInfo) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), stub.getName());
        intent.putExtra("com.dralerio.droidplugin.OldIntent", pluginIntent);
        intent.putExtra("target_info", (android.os.Parcelable) targetInfo);
        intent.putExtra("target_vuid", USER);
        return intent;
    }

    /**
     * The ActivityThread of a :Plugin<n> process makes the activity a started intent names, through
     * the engine's instrumentation, and creates it.
     */
    public static Activity launch(Intent started) throws Exception {
        // One instrumentation and ActivityThread a process; Robolectric makes a thread a test.
        ReflectionHelpers.setStaticField(PluginInstrumentation.class, "instance", null);
        ReflectionHelpers.setStaticField(lanrovex.ActivityThreadHolder.class, "cachedActivityThread", null);
        android.app.ActivityThread thread = (android.app.ActivityThread) RuntimeEnvironment.getActivityThread();
        Instrumentation robolectric = thread.getInstrumentation();
        PluginInstrumentation.getInstance().checkInstrumentation();
        try {
            Activity activity = thread.getInstrumentation().newActivity(RuntimeEnvironment.getApplication().getClassLoader(),
                    started.getComponent().getClassName(), started);
            return ActivityController.of(activity, started).create().get();
        } finally {
            // Robolectric keeps the test's receivers with its own instrumentation.
            ReflectionHelpers.setField(thread, "mInstrumentation", robolectric);
            ReflectionHelpers.setStaticField(PluginInstrumentation.class, "instance", null);
        }
    }

    @Test
    public void pluginActivityArrivesAsItsOwnClassAndStartsAnotherForAResult() throws Exception {
        final java.util.List<String> told = new java.util.ArrayList<>();
        IActivityCallback callback = new IActivityCallback.Stub() {
            public void onColdLaunch(boolean cold, Intent intent, String pkg, String process, boolean created) { told.add(pkg + (cold ? " cold" : " warm")); }
            public void onApplicationCreate(String pkg, String process) { }
            public void onLaunchActivity() { }
            public void onActivityCreate() { }
            public void onActivityResume() { }
            public boolean onActivityFirstFrame() { return false; }
            public boolean onActivityDestroy() { return false; }
        };
        ComponentName main = new ComponentName(PLUGIN, PluginMainActivity.class.getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(main);
        // As the home grid starts a clone.
        assertEquals(0, LanroVex.pluginManager().startMainActivityByService(launch, null, -1, null, callback, USER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + PLUGIN + " cold]", told.toString());

        // The engine started a stub activity of a :Plugin<n> process, carrying the clone's intent.
        Intent stub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityInfo stubInfo = context.getPackageManager().getActivityInfo(stub.getComponent(), 0);
        assertTrue(stubInfo.processName, stubInfo.processName.matches(".*:Plugin[0-9]+"));

        // The process is prepared for the clone and makes the clone's own class, with its own intent.
        PluginMainActivity caller = (PluginMainActivity) launch(stub);
        assertEquals(PLUGIN, PluginProcessManager.getPluginPackageName());
        assertEquals(main, caller.getIntent().getComponent());
        assertSame(PluginProcessManager.peekApplication(PLUGIN), caller.getApplication());
        assertEquals(PLUGIN, caller.getPackageName());
        // Its resources come from the clone's APK.
        assertTrue(java.util.Arrays.asList(caller.getResources().getAssets().getApkPaths())
                .contains(caller.getApplicationInfo().sourceDir));
        assertEquals(new File(PluginDirHelper.getDataDir(context, USER, PLUGIN), "files"), caller.getFilesDir());
        // A later start of it comes as a new intent wrapped for the stub; the clone gets its own.
        PluginInstrumentation.getInstance().callActivityOnNewIntent(caller, new Intent(stub));
        assertEquals(main, caller.newIntent.getComponent());
        assertEquals(Intent.ACTION_MAIN, caller.newIntent.getAction());
        assertNull(caller.newIntent.getType());
        assertFalse(caller.newIntent.hasExtra("target_info"));

        // The clone asks another of its activities for a result; the activity manager hook of its
        // process sends the start to a stub, keeping the caller's token and request code.
        Intent ask = new Intent().setComponent(main).putExtra("q", 1);
        final Object[] sent = new Object[1];
        android.app.IActivityManager system = (android.app.IActivityManager) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{android.app.IActivityManager.class}, (p, m, a) -> {
                    if (m.getName().equals("startActivity")) {
                        sent[0] = a;
                    }
                    return m.getReturnType() == int.class ? 0 : null;
                });
        android.app.IActivityManager hooked = (android.app.IActivityManager) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{android.app.IActivityManager.class}, new lanrovex.ActivityManagerHook(context, system));
        IBinder callerToken = lanrovex.ActivityRef.mToken.get(caller);
        hooked.startActivity(null, PLUGIN, ask, null, callerToken, null, 7, 0, null, null);
        Object[] args = (Object[]) sent[0];
        assertSame(callerToken, args[4]);
        assertEquals(7, args[6]);
        Intent wrapper = (Intent) args[2];
        assertTrue(wrapper.getComponent().getClassName().startsWith(ActivityProxy.class.getName()));
        assertEquals(0, wrapper.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        PluginMainActivity answerer = (PluginMainActivity) launch(wrapper);
        assertEquals(1, answerer.getIntent().getIntExtra("q", 0));
        IBinder answererToken = lanrovex.ActivityRef.mToken.get(answerer);
        assertEquals(main, PluginManagerClient.getInstance().getCallingActivity(answererToken, USER));
        assertEquals(PLUGIN, PluginManagerClient.getInstance().getCallingPackage(answererToken, USER));
        // The clone's user runs while its process does; another user does not.
        assertTrue(PluginManagerClient.getInstance().isUserRunning(USER, false));
        assertFalse(PluginManagerClient.getInstance().isUserRunning(USER + 1, false));
    }

    @Test
    public void clonesOfOneAppForTwoUsersKeepTheirFilesAndPreferencesApart() throws Exception {
        assertEquals(PackageManager.INSTALL_SUCCEEDED, PluginManagerClient.getInstance()
                .installPackageFromSys(context.getPackageManager().getPackageInfo(PLUGIN, 0), null, 1));
        for (int user = 0; user < 2; user++) {
            // Each user's clone runs in a stub process of its own.
            leaveThePluginProcess();
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(PluginProcessManager.class, "applications").clear();
            assertTrue(PluginProcessManager.prepareProcess(context, user, PLUGIN, PLUGIN));
            android.app.Application clone = PluginProcessManager.peekApplication(PLUGIN);

            android.content.SharedPreferences prefs = clone.getSharedPreferences("settings", 0);
            assertEquals(-1, prefs.getInt("user", -1));
            assertTrue(prefs.edit().putInt("user", user).commit());
            assertEquals(new File(PluginDirHelper.getDataDir(context, user, PLUGIN), "files"), clone.getFilesDir());
        }
    }

    @Test
    public void pluginServiceStartsAndBindsThroughAServiceStubSlot() throws Exception {
        ComponentName echo = new ComponentName(PLUGIN, PluginEchoService.class.getName());
        ServiceInfo info = PluginManagerClient.getInstance().getServiceInfo(echo, 0, USER);
        assertNotNull(info);
        Intent stub = stubIntent(ServiceStub.P0.class, new Intent().setComponent(echo).putExtra("n", 5), info);

        ServiceController<ServiceStub.P0> slot = Robolectric.buildService(ServiceStub.P0.class, stub).create().startCommand(0, 1);
        assertTrue(PluginEchoService.created);
        assertEquals(5, PluginEchoService.started.getIntExtra("n", 0));

        IBinder binder = slot.get().onBind(stub);
        IBindService bound = IBindService.Stub.asInterface(binder);
        assertEquals(echo, bound.getComponentName());
        assertSame(PluginEchoService.BINDER, bound.getServiceBinder());
    }

    /** The activity manager of the clone's process as ServiceHooker hooks it, over a fake system one. */
    private IActivityManager hookedActivityManager(java.util.List<Object[]> systemCalls) {
        IActivityManager system = CloneHookTestBase.fake(IActivityManager.class, new java.util.HashMap<String, Object>(), systemCalls);
        return (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class[]{IActivityManager.class}, new ActivityManagerHook(context, system));
    }

    @Test
    public void aPreparedStubProcessTellsItsPlugin() {
        assertTrue(PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN));
        assertTrue(PluginClient.getInstance().isPluginLoaded());
        assertEquals(PLUGIN, PluginClient.getPluginPackageName());
    }

    @Test
    public void aClonesOwnStartAndBindRunItsServiceInAStub() throws Exception {
        assertTrue(PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN));
        java.util.List<Object[]> systemCalls = new java.util.ArrayList<>();
        IActivityManager am = hookedActivityManager(systemCalls);
        ComponentName echo = new ComponentName(PLUGIN, PluginEchoService.class.getName());

        // The clone's startService: the core starts the stub slot, which runs the clone's service.
        assertEquals(echo, am.startService(null, new Intent().setComponent(echo).putExtra("n", 5), null, false, PLUGIN, null, USER));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A stats event meanwhile (an earlier test's timers still run) starts the stats SDK's service too.
        while (!ServiceStub.class.isAssignableFrom(Class.forName(started.getComponent().getClassName()))) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Class<? extends ServiceStub> slot = Class.forName(started.getComponent().getClassName()).asSubclass(ServiceStub.class);
        ServiceController<? extends ServiceStub> stub = Robolectric.buildService(slot, started).create().startCommand(0, 1);
        assertEquals(5, PluginEchoService.started.getIntExtra("n", 0));

        // The clone's bindService goes to the system for the stub slot, with a wrapped connection.
        final Object[] connected = new Object[2];
        IServiceConnection conn = new IServiceConnection.Stub() {
            @Override
            public void connected(ComponentName name, IBinder service, boolean dead) {
                connected[0] = name;
                connected[1] = service;
            }
        };
        am.bindServiceInstance(null, null, new Intent().setComponent(echo), null, conn, Context.BIND_AUTO_CREATE, null, PLUGIN, USER);
        Object[] bind = systemCalls.get(systemCalls.size() - 1);
        Intent stubIntent = (Intent) bind[2];
        assertEquals(started.getComponent(), stubIntent.getComponent());
        assertEquals(context.getPackageName(), bind[7]);
        // The system connects the wrapper to the stub's binder; the clone sees its own service.
        ((IServiceConnection) bind[4]).connected(stubIntent.getComponent(), stub.get().onBind(stubIntent), false);
        assertEquals(echo, connected[0]);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(42);
        data.setDataPosition(0);
        assertTrue(((IBinder) connected[1]).transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(42, reply.readInt());
    }

    /** The clone runs its service in stub process :Plugin0, which attached itself to the core. */
    private ServiceStub runTheCloneInStubProcess0() {
        PluginPackageManager.getInstance().attachPackageBinder(context.getPackageName() + ":Plugin0",
                new PluginCallback.Stub() {
                    public Bundle call(Bundle request) { return null; }
                }, PluginClient.getInstance(), USER);
        ComponentName echo = new ComponentName(PLUGIN, PluginEchoService.class.getName());
        ServiceInfo info = PluginManagerClient.getInstance().getServiceInfo(echo, 0, USER);
        return Robolectric.buildService(ServiceStub.P0.class, stubIntent(ServiceStub.P0.class, new Intent().setComponent(echo), info)).create().startCommand(0, 1).get();
    }

    /**
     * A client made over a provider's interface queries that provider, as on the device;
     * Robolectric's client only knows the providers its resolver hands out.
     */
    @Implements(android.content.ContentProviderClient.class)
    public static class ProviderClients extends org.robolectric.shadows.ShadowContentProviderClient {
        @org.robolectric.annotation.RealObject
        private android.content.ContentProviderClient real;

        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder, android.os.CancellationSignal signal) {
            android.content.IContentProvider provider = ReflectionHelpers.getField(real, "mContentProvider");
            return android.content.ContentProvider.coerceToLocalContentProvider(provider).query(uri, projection, selection, args, sortOrder, signal);
        }
    }

    @Test
    @Config(shadows = ProviderClients.class)
    public void aClonesQueryOfItsOwnAuthorityReturnsItsRows() throws Exception {
        runTheCloneInStubProcess0();
        Robolectric.setupContentProvider(ContentProviderStub.StubP00.class, context.getPackageName() + ".stub.P00");
        // The core process's provider proxy, as the system hands it out.
        String proxyAuthority = context.getPackageName() + ".lanrovex.provider_proxy";
        ProviderInfo proxyInfo = new ProviderInfo();
        proxyInfo.authority = proxyAuthority;
        android.app.ContentProviderHolder holder = new android.app.ContentProviderHolder(proxyInfo);
        holder.provider = Robolectric.setupContentProvider(ContentProviderProxy.class, proxyAuthority).getIContentProvider();
        java.util.Map<String, Object> system = new java.util.HashMap<>();
        system.put("getContentProvider", holder);
        java.util.List<Object[]> systemCalls = new java.util.ArrayList<>();
        IActivityManager am = (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class[]{IActivityManager.class}, new ActivityManagerHook(context, CloneHookTestBase.fake(IActivityManager.class, system, systemCalls)));

        // The clone's resolver asks for its own authority and gets the proxy UriRedirector names.
        android.app.ContentProviderHolder got = am.getContentProvider(null, PLUGIN, NOTES, USER, true);
        assertEquals(proxyAuthority, systemCalls.get(0)[2]);
        try (Cursor cursor = ((android.content.IContentProvider) got.provider).query(context.getAttributionSource(),
                Uri.parse("content://" + NOTES + "/items/3"), null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("/items/3", cursor.getString(0));
        }
    }

    @Test
    public void aBroadcastTheCoreProcessForwardsReachesEachOfTheClonesReceiversOnce() throws Exception {
        runTheCloneInStubProcess0();
        // What the Application registers in its :CoreService process.
        new CoreProcessReceiver().registerReceivers(context);

        // The clone registers a receiver of its own; its process's activity manager hook hands it
        // to the device, which delivers to it as to the clone's static filters.
        final java.util.List<Intent> dynamic = new java.util.ArrayList<>();
        final android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                dynamic.add(intent);
            }
        };
        android.app.LoadedApk apk = ReflectionHelpers.getField(((android.content.ContextWrapper) context).getBaseContext(), "mPackageInfo");
        android.content.IIntentReceiver dispatcher = apk.getReceiverDispatcher(receiver, context, new android.os.Handler(Looper.getMainLooper()), null, true);
        IActivityManager device = (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class[]{IActivityManager.class}, (p, m, a) -> m.getName().equals("registerReceiverWithFeature")
                        ? context.registerReceiver(receiver, (android.content.IntentFilter) a[5], Context.RECEIVER_EXPORTED) : null);
        ((IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class[]{IActivityManager.class},
                new ActivityManagerHook(context, device))).registerReceiverWithFeature(null, PLUGIN, null, "r", dispatcher,
                new android.content.IntentFilter(LanroVex.MMBAKCHAT_START), null, USER, 0);

        // The device's broadcast, which the core process also gets and forwards to the clones.
        context.sendBroadcast(new Intent(LanroVex.MMBAKCHAT_START).putExtra("n", 7));
        assertTheStaticAndOwnReceiversGotItOnce(dynamic);
    }

    /** Once the broadcast has settled: the clone's static receiver got it once with its extra, and its own receiver once. */
    private static void assertTheStaticAndOwnReceiversGotItOnce(java.util.List<Intent> dynamic) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, PluginPingReceiver.count);
        assertEquals(7, PluginPingReceiver.received.getIntExtra("n", 0));
        assertEquals(1, dynamic.size());
    }

    /** The device's side of the clone process's registrations: each goes through the process's hooked activity manager. */
    @Implements(className = "android.app.ContextImpl")
    public static class HookedRegistrations extends org.robolectric.shadows.ShadowContextImpl {
        @org.robolectric.annotation.RealObject
        private Context real;

        @Implementation
        protected Intent registerReceiver(android.content.BroadcastReceiver receiver, android.content.IntentFilter filter, String permission, android.os.Handler scheduler, int flags) {
            android.app.LoadedApk apk = ReflectionHelpers.getField(real, "mPackageInfo");
            android.content.IIntentReceiver dispatcher = apk.getReceiverDispatcher(receiver, real, scheduler != null ? scheduler : new android.os.Handler(Looper.getMainLooper()), null, true);
            try {
                ((IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class[]{IActivityManager.class},
                        new ActivityManagerHook(RuntimeEnvironment.getApplication(), CloneHookTestBase.fake(IActivityManager.class, new java.util.HashMap<String, Object>(), null))))
                        .registerReceiverWithFeature(null, real.getOpPackageName(), null, "r", dispatcher, filter, permission, 0, flags);
            } catch (android.os.RemoteException e) {
                throw new RuntimeException(e);
            }
            return super.registerReceiver(receiver, filter, permission, scheduler, flags);
        }
    }

    @Test
    @Config(shadows = HookedRegistrations.class)
    public void anEngineBroadcastReachesTheRunningClonesStaticAndOwnReceiversOnce() throws Exception {
        // The clone runs: started from the home grid, its activity runs in the stub the core chose.
        Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(PLUGIN, PluginMainActivity.class.getName()));
        assertEquals(0, LanroVex.pluginManager().startMainActivityByService(launch, null, -1, null, null, USER));
        shadowOf(Looper.getMainLooper()).idle();
        launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The clone registers a receiver of its own, as its static receiver's proxies were.
        final java.util.List<Intent> dynamic = new java.util.ArrayList<>();
        PluginProcessManager.peekApplication(PLUGIN).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                dynamic.add(intent);
            }
        }, new android.content.IntentFilter(LanroVex.MMBAKCHAT_START), null, null, Context.RECEIVER_EXPORTED);

        // The engine's own broadcast to the clone's user.
        LanroVex.pluginManager().broadcastIntent(USER, new Intent(LanroVex.MMBAKCHAT_START).putExtra("n", 7), null, null, null, 0);
        assertTheStaticAndOwnReceiversGotItOnce(dynamic);
    }

    @Test
    public void aBroadcastTheCoreProcessForwardsStartsACloneThatDoesNotRun() throws Exception {
        new CoreProcessReceiver().registerReceivers(context);
        context.sendBroadcast(new Intent(LanroVex.MMBAKCHAT_START).putExtra("n", 7));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, PluginPingReceiver.count);
        assertEquals(PLUGIN, PluginProcessManager.getPluginPackageName());
    }

    @Test
    public void aCloneJobRunsUnderItsOwnIdAndAnswersTheSystemUnderTheHostId() throws Exception {
        assertTrue(PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN));
        int hostId = PluginPackageManager.getInstance().scheduleJob(7, PLUGIN, PluginJobService.class.getName(), null, null, USER);
        // The stub slot the core binds for the job answers with the clone's job service.
        ComponentName job = new ComponentName(PLUGIN, PluginJobService.class.getName());
        Intent slot = stubIntent(ServiceStub.P0.class, new Intent().setComponent(job), PluginManagerClient.getInstance().getServiceInfo(job, 0, USER));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(slot.getComponent(),
                Robolectric.buildService(ServiceStub.P0.class, slot).create().get().onBind(slot));

        // The system starts the host job on the core's job proxy.
        java.util.List<Object[]> systemCalls = new java.util.ArrayList<>();
        android.app.job.IJobCallback callback = CloneHookTestBase.fake(android.app.job.IJobCallback.class, new java.util.HashMap<String, Object>(), systemCalls);
        android.app.job.IJobService proxy = android.app.job.IJobService.Stub.asInterface(
                Robolectric.buildService(com.dralerio.droidplugin.service.proxy.DockerJobProxy.class).create().get().onBind(null));
        proxy.startJob(new android.app.job.JobParameters(callback.asBinder(), null, hostId, null, null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, PluginJobService.running.getJobId());
        // The clone finishes its job through the callback it was handed, as the device's JobService does.
        PluginJobService.running.getCallback().jobFinished(7, false);
        // acknowledgeStartMessage and jobFinished reach the system under the host's id.
        assertEquals(2, systemCalls.size());
        for (Object[] call : systemCalls) {
            assertEquals(hostId, call[0]);
        }
    }

    /** The device answers each process's memory; Robolectric's activity manager has no answer. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    @Test
    @Config(application = DockerApplication.class, shadows = DeviceMemory.class)
    public void cleanStopsTheRunningCloneUnlessItIsOnTheWhiteList() throws Exception {
        // The clone is on the home grid; stub process :Plugin0 attaches and runs the clone's service.
        assertTrue(UserPluginHelper.installFromSystem(context, PLUGIN, USER, null));
        ServiceStub slot = runTheCloneInStubProcess0();
        assertTrue(PluginEchoService.created);

        WhiteListStore.getInstance().add(PLUGIN, String.valueOf(USER));
        ForceStopper.getInstance().forceStopApps(context);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(slot).isStoppedBySelf());

        WhiteListStore.getInstance().remove(PLUGIN, String.valueOf(USER));
        CleanAnimationActivity clean = Robolectric.buildActivity(CleanAnimationActivity.class,
                new Intent().putExtra("dialog_type", 4)).setup().get();
        // The engine tells the clone's process to end from a thread of its own; then the result shows.
        View result = clean.findViewById(R.id.clean_float_best_state_dialog);
        for (int i = 0; i < 100 && !(shadowOf(slot).isStoppedBySelf() && result.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(slot).isStoppedBySelf());
        assertEquals(View.VISIBLE, result.getVisibility());
    }

    @Test
    public void anOlderStopSelfLeavesANewerStartRunning() {
        ComponentName echo = new ComponentName(PLUGIN, PluginEchoService.class.getName());
        ServiceInfo info = PluginManagerClient.getInstance().getServiceInfo(echo, 0, USER);
        Intent stub = stubIntent(ServiceStub.P0.class, new Intent().setComponent(echo), info);
        Robolectric.buildService(ServiceStub.P0.class, stub).create().startCommand(0, 1).startCommand(0, 2);

        PluginServiceManager services = PluginServiceManager.getInstance();
        assertFalse(services.stopServiceById(echo, 1));
        assertTrue(services.stopServiceById(echo, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PluginEchoService.destroyed);
    }

    @Test
    public void broadcastReachesThePluginsStaticReceiver() throws Exception {
        assertTrue(PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN));
        ComponentName ping = new ComponentName(PLUGIN, PluginPingReceiver.class.getName());

        // A broadcast aimed at the plug-in's receiver travels under its per-user action.
        context.sendBroadcast(PluginIntent.buildComponentIntent(DockerClient.obtainVuid(), ping,
                new Intent("com.example.plugin.PING").putExtra("n", 7), USER));
        for (int i = 0; i < 50 && PluginPingReceiver.received == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(PluginPingReceiver.received);
        assertEquals("com.example.plugin.PING", PluginPingReceiver.received.getAction());
        assertEquals(7, PluginPingReceiver.received.getIntExtra("n", 0));
    }

    @Test
    public void pluginProviderIsQueriedThroughAProviderStubSlot() throws Exception {
        // The stub process's provider slot, with the plug-in prepared in that process.
        String slot = context.getPackageName() + ".stub.P00";
        Robolectric.setupContentProvider(ContentProviderStub.StubP00.class, slot);
        // A process started for the provider alone knows its user (PluginApplication asks the core).
        DockerClient.setDefaultVuid(USER);

        // The slot's uri names the plug-in's authority first; the plug-in's provider answers.
        Uri uri = Uri.parse("content://" + slot + "/" + NOTES + "/items/3");
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals("/items/3", cursor.getString(0));
        }
        // The process is the clone's now, and its Application has run onCreate.
        assertTrue(PluginProcessManager.isReady());
        assertTrue(((PluginMainActivity.App) PluginProcessManager.peekApplication(PLUGIN)).created);
    }

    @Test
    public void theProvidersTheProcessHoldsAnswerTheCloneThroughTheEnginesWrappers() throws Exception {
        // The device's side: the process already holds the settings provider and another app's.
        Object thread = RuntimeEnvironment.getActivityThread();
        java.util.Map<Object, Object> held = ReflectionHelpers.getField(thread, "mProviderMap");
        java.util.List<android.app.ContentProviderHolder> holders = new java.util.ArrayList<>();
        java.util.List<Object> keys = new java.util.ArrayList<>();
        for (String authority : new String[]{"settings", "com.example.other.notes"}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            info.packageName = authority.equals("settings") ? "com.android.providers.settings" : "com.example.other";
            android.app.ContentProviderHolder holder = new android.app.ContentProviderHolder(info);
            holder.provider = CloneHookTestBase.fake(android.content.IContentProvider.class, new java.util.HashMap<>(), new java.util.ArrayList<>());
            Object key = ReflectionHelpers.callConstructor(Class.forName("android.app.ActivityThread$ProviderKey"),
                    ReflectionHelpers.ClassParameter.from(String.class, authority), ReflectionHelpers.ClassParameter.from(int.class, 0));
            keys.add(key);
            held.put(key, ReflectionHelpers.callConstructor(Class.forName("android.app.ActivityThread$ProviderClientRecord"),
                    ReflectionHelpers.ClassParameter.from(String[].class, new String[]{authority}),
                    ReflectionHelpers.ClassParameter.from(android.content.IContentProvider.class, holder.provider),
                    ReflectionHelpers.ClassParameter.from(android.content.ContentProvider.class, null),
                    ReflectionHelpers.ClassParameter.from(android.app.ContentProviderHolder.class, holder)));
            holders.add(holder);
        }
        try {
            assertTrue(PluginProcessManager.prepareProcess(context, USER, PLUGIN, PLUGIN));
            for (android.app.ContentProviderHolder holder : holders) {
                assertTrue(holder.info.authority, java.lang.reflect.Proxy.getInvocationHandler(holder.provider) instanceof lanrovex.BaseHook);
            }
        } finally {
            held.keySet().removeAll(keys);
        }
    }

    @Test
    public void aClonesBadgeCallToTheLaunchersProviderAcquiredAfterItsStartReachesTheEnginesBadges() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("HUAWEI");
        ReflectionHelpers.setStaticField(lanrovex.BadgeManager.class, "instance", null);
        assertEquals(PackageManager.INSTALL_SUCCEEDED, PluginManagerClient.getInstance()
                .installPackageFromSys(context.getPackageManager().getPackageInfo(PLUGIN, 0), null, 1));
        String launcher = "com.huawei.android.launcher.settings";
        try {
            for (int user = 0; user < 2; user++) {
                leaveThePluginProcess();
                ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(PluginProcessManager.class, "applications").clear();
                assertTrue(PluginProcessManager.prepareProcess(context, user, PLUGIN, PLUGIN));
                // Only then does the device hand the process the launcher's provider.
                ProviderInfo info = new ProviderInfo();
                info.authority = launcher;
                android.app.ContentProviderHolder holder = new android.app.ContentProviderHolder(info);
                java.util.List<Object[]> launcherCalls = new java.util.ArrayList<>();
                holder.provider = CloneHookTestBase.fake(android.content.IContentProvider.class, new java.util.HashMap<>(), launcherCalls);
                java.util.Map<String, Object> system = new java.util.HashMap<>();
                system.put("getContentProvider", holder);
                IActivityManager am = (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                        new Class[]{IActivityManager.class}, new ActivityManagerHook(context, CloneHookTestBase.fake(IActivityManager.class, system, null)));

                Bundle extras = new Bundle();
                extras.putString("package", PLUGIN);
                extras.putInt("badgenumber", 3 + user);
                ((android.content.IContentProvider) am.getContentProvider(null, PLUGIN, launcher, user, true).provider)
                        .call(context.getAttributionSource(), launcher, "change_badge", null, extras);
                assertTrue(launcherCalls.isEmpty());
                java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                Intent badge = sent.get(sent.size() - 1);
                assertEquals("com.qihoo.lanrovex.badge_change", badge.getAction());
                assertEquals(PLUGIN, badge.getStringExtra("package_name"));
                assertEquals(3 + user, badge.getIntExtra("target_count", -1));
            }
        } finally {
            ReflectionHelpers.setStaticField(lanrovex.BadgeManager.class, "instance", null);
        }
    }

    @Test
    public void pluginContentUrisHandedOutGoThroughTheProviderProxy() {
        Uri notes = Uri.parse("content://" + NOTES + "/items/3");
        Uri proxied = UriRedirector.redirectUri(notes);
        assertEquals(ContentProviderProxy.buildProxyUri(DockerClient.getDefaultVuid(), NOTES, notes, DockerClient.getProcessName()), proxied);
        assertEquals(context.getPackageName() + ".lanrovex.provider_proxy", proxied.getAuthority());
        // A provider no plug-in serves is left to the system.
        assertNull(UriRedirector.redirectUri(Uri.parse("content://com.example.other/items")));
    }
}
