package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import lanrovex.ContextInitializer;

/** The engine's start in each kind of the host's processes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class PluginApplicationTest {

    /** The host's Application as far as the engine goes (DockerApplication adds the app's own start). */
    public static class HostApp extends PluginApplication {
    }

    @Test
    public void mainProcessStartsAsHostNotPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PluginApplication.getAppContext());
        assertEquals(app.getPackageName(), PluginApplication.getProcessName());
        // The main process name has no ":Plugin<n>" number: user 0, no plug-in, no server.
        assertEquals(0, DockerClient.getDefaultVuid());
        assertFalse(PluginApplication.isPluginProcess());
        assertFalse(ContextInitializer.isServerProcess());

        // The main process clears the proc_maps_ copies left by earlier runs, and only those.
        File stale = new File(app.getCacheDir(), "proc_maps_1234");
        File other = new File(app.getCacheDir(), "keep_me");
        assertTrue(stale.createNewFile());
        assertTrue(other.createNewFile());
        app.onCreate();
        assertFalse(stale.exists());
        assertTrue(other.exists());
    }

    @Test
    public void coreServiceProcessStartsThePluginManager() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // The process the manifest gives CoreService.
        ShadowApplication.setProcessName(base.getPackageName() + ":CoreService");
        try {
            HostApp app = new HostApp();
            app.attachBaseContext(base);

            assertTrue(ContextInitializer.isServerProcess());
            assertNotNull(PluginPackageManager.getInstance());
            // A stats event from another thread may start its upload service first.
            Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (started != null && !CoreService.class.getName().equals(started.getComponent().getClassName())) {
                started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        } finally {
            ShadowApplication.setProcessName(base.getPackageName());
        }
    }

    @Test
    public void pluginProcessRunsActivitiesThroughPluginInstrumentation() throws Exception {
        // A process has one ActivityThread, which the engine caches; Robolectric makes one a test.
        java.lang.reflect.Field cached = lanrovex.ActivityThreadHolder.class.getDeclaredField("cachedActivityThread");
        cached.setAccessible(true);
        cached.set(null, null);
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        ShadowApplication.setProcessName(base.getPackageName() + ":Plugin0");
        try {
            HostApp app = new HostApp();
            app.attachBaseContext(base);
            assertTrue(PluginApplication.isPluginProcess());
            assertTrue(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                    instanceof com.nornezo.hook.handle.PluginInstrumentation);
        } finally {
            ShadowApplication.setProcessName(base.getPackageName());
        }
    }

    @Test
    public void preparedStubProcessStaysAPluginProcess() {
        String host = RuntimeEnvironment.getApplication().getPackageName();
        ShadowApplication.setProcessName(host + ":Plugin0");
        DockerClient.setPluginProcessName("com.example.plugin");
        try {
            assertTrue(PluginApplication.isPluginProcess());
        } finally {
            DockerClient.setPluginProcessName(null);
            ShadowApplication.setProcessName(host);
        }
    }

    @Test
    public void restartedStubProcessTakesTheUserItsStubIsBoundTo() throws Exception {
        java.lang.reflect.Field cached = lanrovex.ActivityThreadHolder.class.getDeclaredField("cachedActivityThread");
        cached.setAccessible(true);
        cached.set(null, null);
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        String stub = base.getPackageName() + ":Plugin3";
        // The plug-in manager bound this stub process to virtual user 3 before the process died.
        lanrovex.StubRegistry.bindStub(stub, 3);
        org.robolectric.Robolectric.setupContentProvider(com.dralerio.droidplugin.core.CoreProvider.class,
                com.dralerio.droidplugin.core.CoreProvider.AUTHORITY);
        DockerClient.setDefaultVuid(-1);
        ShadowApplication.setProcessName(stub);
        try {
            new HostApp().attachBaseContext(base);
            assertEquals(3, DockerClient.getDefaultVuid());
        } finally {
            ShadowApplication.setProcessName(base.getPackageName());
            lanrovex.StubRegistry.unbindStub(stub);
            DockerClient.setDefaultVuid(-1);
        }
    }
}
