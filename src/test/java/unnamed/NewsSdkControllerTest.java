package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.net.MainProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host brings the news SDK up with its settings, then applies the ad scenes of ad_news.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsSdkControllerTest.App.class)
public class NewsSdkControllerTest {
    /** The host application (the engine's base, as DockerApplication). */
    public static class App extends PluginApplication {
    }

    @After
    public void resetNewsSdk() {
        HostNewsSdkState.reset();
    }

    @Test
    public void initSdkBringsTheNewsSdkUpAndAppliesAdScenes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config an update delivered: the main screen's news scene 17001 shows ads.
        try (OutputStream out = app.openFileOutput("ad_news.json", 0)) {
            out.write("[{\"enabled\":true,\"scene\":3,\"sceneId\":17001,\"subSceneId\":0},{\"enabled\":false,\"scene\":3,\"sceneId\":17005,\"subSceneId\":0}]".getBytes("UTF-8"));
        }
        ConfigStreams.notifyConfigUpdated(app, "ad_news.json");
        final CountDownLatch requery = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requery.countDown();
            }
        }, new IntentFilter("ACTION_BROADCAST_REQUERY_NEWS"));

        NewsSdkController.getInstance().initSdk();

        assertSame(app, NewsSDK.getContext());
        assertEquals("magicmutiple", NewsSDK.getProduct());
        assertTrue(NewsSDK.isSupportDownload());
        assertNotNull(NewsSDK.getDownloadInterface());
        assertEquals(6502, NewsSDK.getAppInfoPageScene());

        for (int i = 0; i < 200 && requery.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(0, requery.getCount());
        assertEquals(ThemeManager.THEME_ID_TRANSPARENT, ThemeManager.getThemeIdWithScene(17001, 0));
        assertEquals(ThemeManager.THEME_ID_DEFAULT, ThemeManager.getThemeIdWithScene(17005, 0));
    }

    @Test
    public void aDownloadThatFailsIsReportedToTheNewsSdkAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gone.apk", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        Robolectric.setupContentProvider(MainProvider.class, app.getPackageName() + ".newssdk.net.mainprovider");
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        final List<String> failed = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed.add(intent.getStringExtra("KEY_DOWNLOAD_ID"));
            }
        }, new IntentFilter("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED"), Context.RECEIVER_NOT_EXPORTED);
        try {
            NewsSdkController.getInstance().initSdk();
            Bundle args = new Bundle();
            args.putString("KEY_DOWNLOAD_FILEURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk");
            NewsSDK.getDownloadInterface().startDownload(app, "d-9", args);
            for (int i = 0; i < 200 && failed.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals("d-9", failed.isEmpty() ? null : failed.get(0));
        } finally {
            server.stop(0);
        }
    }
}
