package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.qihoo.magicmutiple.R;

import com.qihoo360.mobilesafe.update.UpdateScreen;
import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import localserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private UpdateServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer();
        System.setProperty("magic.update.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("magic.update.server");
    }

    /** Runs the main looper (delayed messages included) until the condition holds or 10 s pass. */
    private static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void checkRecordsNewVersionAndAnnouncesDownloadedConfig() throws Exception {
        server.offerApp("com.qihoo.magicmutiple", "DUOKAI_1.3.2.1100", "faster clones", 0);
        server.offerFile("charge_on_city_whitelist.dat", "beijing\n".getBytes("UTF-8"));
        final List<UpdateInfo> announced = new ArrayList<UpdateInfo>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add((UpdateInfo) intent.getParcelableExtra("KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED"));
            }
        }, new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);

        new UpdateChecker(app).scheduleCheck();
        runUntil(() -> UpgradePrefs.getVersion() != null && !announced.isEmpty());

        assertEquals("DUOKAI_1.3.2.1100", UpgradePrefs.getVersion());
        assertEquals("faster clones", UpgradePrefs.getDesc());
        assertTrue(UpgradePrefs.isPromote());
        assertTrue(server.queries().get(0).contains("product=magicmutiple"));

        assertEquals("charge_on_city_whitelist.dat", announced.get(0).name);
        InputStream in = ConfigStreams.openStream(app, "charge_on_city_whitelist.dat");
        assertEquals("beijing", new java.io.BufferedReader(new java.io.InputStreamReader(in)).readLine());

        UpdateScreen.showIfNeeded();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateScreen.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void updateScreenFetchesTheNewVersionThenInstallsIt() throws Exception {
        byte[] apk = "new version apk".getBytes("UTF-8");
        server.offerApp("com.qihoo.magicmutiple", "DUOKAI_1.3.2.1100", "faster clones", apk);
        new UpdateChecker(app).scheduleCheck();
        // The silent check fetches it to the recorded path; once it is removed, the screen fetches it.
        runUntil(() -> UpdateChecker.isFileHashMatch(UpgradePrefs.getSourcePath(), UpgradePrefs.getMd5()));
        assertTrue(new File(UpgradePrefs.getSourcePath()).delete());

        // FileProvider keeps its roots per process; this test's app has its own files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        UpdateScreen screen = Robolectric.buildActivity(UpdateScreen.class).setup().get();
        View install = screen.findViewById(R.id.update_screen_install);
        // Not fetched yet: off Wi-Fi the fetch is confirmed, then the file is installed.
        install.performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButtonBar().getButtonOK().performClick();
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started[0].getAction());
        File file = new File(UpgradePrefs.getSourcePath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // Its md5 matches now: installed at once from the recorded path.
        install.performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, again.getAction());
        assertEquals(file.getName(), again.getData().getLastPathSegment());
    }

    @Test
    public void entryWithNegativeStatusOrOtherPackageOrTheInstalledVersionIsNotRecorded() throws Exception {
        server.offerApp("com.qihoo.magicmutiple", "DUOKAI_9.9.9.9999", "withdrawn", -1);
        server.offerApp("com.other.app", "2.0", "not ours", 0);
        server.offerApp("com.qihoo.magicmutiple", "DUOKAI_1.3.1.1010", "the installed one", 0);

        new UpdateChecker(app).scheduleCheck();
        runUntil(() -> UpgradePrefs.getLastUpdateTimestamp() != 0 || server.queries().size() >= 2);

        assertNull(UpgradePrefs.getVersion());
        assertNull(UpgradePrefs.getDesc());
        assertTrue(server.queries().get(0).contains("vc=1010"));
    }
}
