package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

/** The engine's start in the host's main process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class PluginApplicationTest {

    public static class HostApp extends PluginApplication {
    }

    @Test
    public void mainProcessStartsAsHostNotPlugin() throws Exception {
        HostApp app = (HostApp) RuntimeEnvironment.getApplication();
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
            Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        } finally {
            ShadowApplication.setProcessName(base.getPackageName());
        }
    }
}
