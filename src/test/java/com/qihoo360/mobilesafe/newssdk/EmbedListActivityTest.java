package com.qihoo360.mobilesafe.newssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.magicmutiple.R;
import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.export.DownloadCallback;
import com.qihoo360.newssdk.apull.page.AppDetailActivity;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.exportui.NewsEmbedView;

import localserver.ApullAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.HostNewsSdkState;
import unnamed.NewsSdkInitializer;
import unnamed.NewsStatsManager;
import unnamed.NoAdDialog;

import java.util.concurrent.TimeUnit;

/**
 * The ad-free offer screen lists the apps the ad server has for scene 6507; an installed one from
 * the list brings up the offer to open it, and one downloaded and installed from its detail page
 * counts each of the host's stats once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EmbedListActivityTest.App.class)
public class EmbedListActivityTest {
    public static class App extends PluginApplication {
    }

    @Before
    public void newStatsManager() {
        // A fresh stats manager, so that it brings the news SDK up for this test as at app start.
        ReflectionHelpers.setStaticField(NewsStatsManager.class, "instance", null);
    }

    private ApullAdServer server;
    private ActivityController<EmbedListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new ApullAdServer();
        ApullSdkConst.setAdServer(server.url());
        server.addStyle(6507, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-1")
                        .put("pkgname", "com.example.game").put("app_name", "Game").put("version_code", "3")
                        .put("banner_click", 2))));
    }

    @After
    public void tearDown() {
        // The screen goes, and the reports it queued (sent up to 5 s later) reach this server.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        HostNewsSdkState.reset();
        server.stop();
    }

    @Test
    public void showsTheSceneListThenOffersToOpenAnInstalledApp() throws Exception {
        // The splash path has the stats manager (and with it the news SDK) up before the screen.
        NewsStatsManager.getInstance();
        controller = Robolectric.buildActivity(EmbedListActivity.class).setup();
        EmbedListActivity activity = controller.get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.list_app_container);
        // The list comes from the ad server in real time (the clock stays, so no time-out runs).
        for (int i = 0; i < 1200 && container.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof NewsEmbedView);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_retry_layout).getVisibility());
        int scene = 0;
        for (ApullAdServer.Recorded r : server.requests()) {
            if (r.path.equals("/ssp")) {
                scene = new JSONObject(r.body).getInt("page_id");
            }
        }
        assertEquals(6507, scene);

        // The app from the list got installed; back on the screen, the offer to open it shows.
        NewsStatsManager.getInstance().reportInstalled("com.example.game");
        activity.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoAdDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAppFromTheListDownloadedAndInstalledCountsEachStatOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        // The stats go to this test's own database (the helper is bound to the first app that used it).
        ReflectionHelpers.setStaticField(ReportDatabase.class, "helper", null);
        AppUrlUtils.setServer(server.url() + "/");
        // Both news starts run in one process: the charge screen's, then the host's (an earlier
        // class's app may have left the charge screen's start done).
        HostNewsSdkState.reset();
        NewsSdkInitializer.startNewsSdk(app);
        NewsStatsManager.getInstance();
        controller = Robolectric.buildActivity(EmbedListActivity.class).setup();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.list_app_container);
        for (int i = 0; i < 1200 && container.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The app's card opens its detail page; the host's download finishes and the app installs.
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(AppDetailActivity.class, detail).setup();
        String id = new JSONObject(detail.getStringExtra("extra_key_initial_template")).getString("downloadid");
        DownloadCallback.onDownloadFinished(id);
        DownloadCallback.onApkInstalled(id, 0);
        shadowOf(Looper.getMainLooper()).idle();

        for (String stat : new String[]{"4", "6"}) {
            assertEquals("stat _" + stat, 1, counted("magicmultiple_apull_ad_" + stat));
        }
    }

    private static int counted(String event) {
        SQLiteOpenHelper db = ReflectionHelpers.getStaticField(ReportDatabase.class, "helper");
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events WHERE data LIKE ?",
                new String[]{"%\"id\":\"" + event + "\"%"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
