package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.mobilesafe.charge.plugin.download.DownloadService;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.support.download.FileDownloadManager;

import localserver.DownloadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An app the news feed offers is downloaded from its server and handed to the installer; the host's
 * ApkDownloadManager hears of the download and fetches the app's icon for its notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApkDownloadTest.App.class)
public class ApkDownloadTest {
    public static class App extends PluginApplication {
    }

    private DownloadServer server;

    @Before
    public void setUp() throws Exception {
        server = new DownloadServer();
    }

    @After
    public void tearDown() {
        HostNewsSdkState.reset();
        Engine.getEngineInstance().uninit();
        server.stop();
    }

    @Test
    public void downloadedApkGoesToTheInstallerAndItsIconIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = new byte[150 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server.addFile("/game.apk", apk);
        server.addFile("/game.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        // The app is up: the news SDK started, and the app holds the permission its manifest asks
        // for the download broadcasts.
        NewsSdkController.getInstance().initSdk();
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        new ApkDownloadManager(app);
        // What the download service does on create.
        NetworkDownloadMonitor monitor = new NetworkDownloadMonitor(app);
        Engine.getEngineInstance().init(StorageUtils2.getSdcardDownloadDir(), true, "6.2.3", app);
        DownloadInfo info = new DownloadInfo();
        info.downloadId = "d-1";
        info.appName = "Game";
        info.packageName = "com.example.game";
        info.fileUrl = server.url("/game.apk");
        info.imageUrl = server.url("/game.png");
        info.size = apk.length;
        // FileProvider keeps its roots per process; this test's app has its own storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        monitor.onTaskEvent(1, "d-1", info);

        Intent install = null;
        for (int i = 0; i < 400 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no installer started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(StorageUtils2.getSdcardDownloadPath(), install.getData().getLastPathSegment());
        assertTrue(saved.getPath(), saved.exists());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        // The manager fetched the app's icon for its notification into the download cache.
        String icon = null;
        for (int i = 0; i < 100 && icon == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            icon = FileDownloadManager.getInstance().getDownloadedFile(info.imageUrl);
            Thread.sleep(25);
        }
        assertNotNull("icon not fetched", icon);
        assertTrue(new File(icon).exists());
    }

    @Test
    public void missingApkEndsTheDownloadInError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        final List<String> failed = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed.add(intent.getStringExtra("KEY_DOWNLOAD_ID"));
            }
        }, new IntentFilter("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED"), Context.RECEIVER_NOT_EXPORTED);

        // The charge screen's news SDK (started afresh for this app) hands the download to its
        // P2P download service.
        ReflectionHelpers.setStaticField(NewsSdkInitializer.class, "initialized", false);
        NewsSdkInitializer.startNewsSdk(app);
        Bundle args = new Bundle();
        args.putString("KEY_DOWNLOAD_FILEURL", server.url("/gone.apk"));
        NewsSDK.getDownloadInterface().startDownload(app, "d-2", args);
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(DownloadService.class.getName()));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start)
                .create().startCommand(0, 1);
        try {
            // Four attempts end in the error; on a busy machine that takes well over 10 s.
            for (int i = 0; i < 2400 && failed.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals("d-2", failed.get(0));
        } finally {
            service.destroy();
            NewsSdkInitializer.uninitNewsSdk();
        }
    }

    @Test
    public void aStoredTaskWithoutArgsDoesNotStopTheDownloadStoreLoading() {
        DownloadTaskStore.saveTask("d-4", "{\"currentState\":1}");
        try {
            assertTrue(new TaskStore(RuntimeEnvironment.getApplication()).getTasks().isEmpty());
        } finally {
            DownloadTaskStore.removeTask("d-4");
        }
    }

    @Test
    public void theChargeScreenSdksPauseAndCancelReachTheDownloadServiceAsSuch() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(NewsSdkInitializer.class, "initialized", false);
        NewsSdkInitializer.startNewsSdk(app);
        Bundle args = new Bundle();
        args.putString("KEY_DOWNLOAD_FILEURL", server.url("/app.apk"));
        try {
            NewsSDK.getDownloadInterface().pauseDownload(app, "d-3", args);
            NewsSDK.getDownloadInterface().cancelDownload(app, "d-3", args);
            int[] types = new int[2];
            for (int i = 0; i < 2; ) {
                Intent start = shadowOf(app).getNextStartedService();
                if (start.getComponent().getClassName().equals(DownloadService.class.getName())) {
                    types[i++] = start.getIntExtra("news_download_service_type_tag", 0);
                }
            }
            // NetworkDownloadMonitor.onTaskEvent: 2 pauses, 3 cancels.
            assertArrayEquals(new int[] {2, 3}, types);
        } finally {
            NewsSdkInitializer.uninitNewsSdk();
        }
    }
}
