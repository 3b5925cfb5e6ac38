package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo.sdk.report.network.NetworkService;
import com.qihoo.sdk.report.storage.DataFile;
import com.qihoo.sdk.report.timer.UploadTimer;

import localserver.StatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatUploadTest {
    private StatServer server;
    private Application app;
    private Object engineApp;

    @Before
    public void setUp() throws Exception {
        server = new StatServer();
        System.setProperty("magic.stat.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // The stats database helper is static and bound to the first Application that recorded an
        // event (the manifest Application records one at each start): start from this test's own.
        ReflectionHelpers.setStaticField(ReportDatabase.class, "helper", null);
        // So is the upload timer: only a process's first upload sends off Wi-Fi.
        ReflectionHelpers.setStaticField(UploadTimer.class, "instance", null);
        // An engine started by an earlier class keeps its guard timer, whose reports go through
        // PluginApplication's static context into this store; this process runs no engine.
        engineApp = ReflectionHelpers.getStaticField(PluginApplication.class, "instance");
        ReflectionHelpers.setStaticField(PluginApplication.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("magic.stat.server");
        ReflectionHelpers.setStaticField(PluginApplication.class, "instance", engineApp);
    }

    @Test
    public void eventIsStoredThenUploadedByNetworkService() throws Exception {
        QHConfig.setAppkey(app, "test_key");
        QHStatAgent.onEvent(app, "mutiple_user_pay_click", 1);

        assertEquals(1, ReportDatabase.count(app));
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(NetworkService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(NetworkService.class, started.putExtra("immediately", true)).create().startCommand(0, 1);

        assertTrue("no package reached the stats server", server.await(1, 20000));
        JSONObject pkg = new JSONObject(server.packages().get(0));
        assertEquals("mutiple_user_pay_click", pkg.getJSONArray("events").getJSONObject(0).getString("id"));
        assertEquals("test_key", pkg.getJSONObject("header").getString("k"));
        long end = System.currentTimeMillis() + 5000;
        while ((DataFile.hasNext(app) || ReportDatabase.count(app) > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, ReportDatabase.count(app));
        assertTrue(!DataFile.hasNext(app));
    }
}
