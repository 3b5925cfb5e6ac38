package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.nati.TorchNativeAd;

import com.qihoo.magic.DockerApplication;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The splash ad follows the ad policy: without one no ad source is asked; once a downloaded
 * policy names a GDT splash position, the splash asks GDT (whose stand-in has no ad).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdPolicyTest {

    private static final String POLICY = "{\"v\":2,\"keys\":{\"GDT\":\"1101\"},"
            + "\"styles\":{\"SP\":{\"interval\":0,\"count\":10,"
            + "\"stubs\":{\"GDT\":[{\"id\":\"sp_gdt_1\",\"s\":\"00:00\",\"e\":\"24:00\",\"c\":5}]}}}}";

    private final List<Integer> noAdCodes = new ArrayList<>();

    @Before
    public void setUp() {
        // The ad SDK keeps its policy and its policy receiver in statics: each test starts without.
        AdStubManager.adEnabled = false;
        // DockerApplication's start (in an earlier test) hands the SDK its preferences once per
        // process; this test's counts and show times live in its own app's "ms_ads".
        AdSdkManager.adListener = null;
        ReflectionHelpers.setStaticField(AdPolicyUpdater.class, "instance", null);
    }

    /** Joins the policy loader threads, so what they built is all seen by this thread. */
    static void awaitPolicyLoads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ad_stubs_cloud_load".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    private View showSplash(Activity activity) {
        // Splashes are apart in time: the zero show interval is "more than 0 ms since the last".
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        View skip = new View(activity);
        skip.setVisibility(View.GONE);
        new SplashAdController(activity, new FrameLayout(activity), skip, new SplashAdController.AdListener() {
            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onNoAd(int code) {
                noAdCodes.add(code);
            }

            @Override
            public void onAdLoaded(MSSource msSource) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onCountdown(long l) {
            }
        }, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return skip;
    }

    @Test
    public void policyDecidesWhetherSplashAsksForAnAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSdkManager.init(app, false, null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No policy yet: no source has a position, so the splash ends at once with -404.
        View skip = showSplash(activity);
        assertEquals(List.of(-404), noAdCodes);
        assertEquals(View.GONE, skip.getVisibility());

        // The policy arrives the way AdPolicyManager delivers it: the file, its timestamp, the
        // broadcast.
        try (OutputStream out = app.openFileOutput("ad_cloud_config.json", 0)) {
            out.write(POLICY.getBytes("UTF-8"));
        }
        ConfigStreams.notifyConfigUpdated(app, "ad_cloud_config.json");
        app.sendBroadcast(new Intent("ACTION_AD_POLICY_DOWNLOADED"),
                app.getPackageName() + ".permission.receive_ACTION_V5_UPDATE");
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 5000;
        while (!"sp_gdt_1".equals(AdSourceRegistry.GdtAdIds.getSplashKey())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        awaitPolicyLoads();
        assertTrue(AdStubManager.adEnabled);

        noAdCodes.clear();
        skip = showSplash(activity);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(List.of(PlatformErrorCode.SUB_SPLASHVIEW_GDT_ON_NO_AD), noAdCodes);
    }

    @Test
    public void positionShownItsDailyCountIsSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = app.openFileOutput("ad_cloud_config.json", 0)) {
            out.write(POLICY.replace("sp_gdt_1", "sp_gdt_daily").replace("\"c\":5", "\"c\":1").getBytes("UTF-8"));
        }
        ConfigStreams.notifyConfigUpdated(app, "ad_cloud_config.json");
        AdSdkManager.init(app, false, null, null);
        long deadline = System.currentTimeMillis() + 5000;
        while (!"sp_gdt_daily".equals(AdSourceRegistry.GdtAdIds.getSplashKey())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        awaitPolicyLoads();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.VISIBLE, showSplash(activity).getVisibility());

        // An ad of the position was shown once: with a daily count of 1 it is not asked again.
        AdSourceRegistry.markAdStubLoaded("sp_gdt_daily", true);
        noAdCodes.clear();
        assertEquals(View.GONE, showSplash(activity).getVisibility());
        assertEquals(List.of(-404), noAdCodes);
    }

    @Test
    public void successiveSplashesTakeTheSourcesInTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = app.openFileOutput("ad_cloud_config.json", 0)) {
            out.write(("{\"v\":4,\"keys\":{\"GDT\":\"1101\",\"BD\":\"2202\"},\"styles\":{\"SP\":{\"stubs\":{"
                    + "\"GDT\":[{\"id\":\"sp_gdt_2\",\"s\":\"00:00\",\"e\":\"24:00\"}],"
                    + "\"BD\":[{\"id\":\"sp_bd_2\",\"s\":\"00:00\",\"e\":\"24:00\"}]}}}}").getBytes("UTF-8"));
        }
        ConfigStreams.notifyConfigUpdated(app, "ad_cloud_config.json");
        AdSdkManager.init(app, false, null, null);
        long deadline = System.currentTimeMillis() + 5000;
        while (!"sp_bd_2".equals(AdSourceRegistry.BaiduAdIds.getSplashKey())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        awaitPolicyLoads();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        showSplash(activity);
        showSplash(activity);
        showSplash(activity);
        assertEquals(List.of(PlatformErrorCode.SUB_SPLASHVIEW_GDT_ON_NO_AD,
                PlatformErrorCode.SUB_SPLASHVIEW_BAIDU_ON_AD_FAILED,
                PlatformErrorCode.SUB_SPLASHVIEW_GDT_ON_NO_AD), noAdCodes);
    }

    /** Starts a WDJ icon splash whose ad handler keeps the load callback; events go to the list. */
    private WdjAdContract.WdjLoadCallback startWdjSplash(Activity activity, View skip, final List<String> events) {
        final WdjAdContract.WdjLoadCallback[] request = new WdjAdContract.WdjLoadCallback[1];
        AdSdkManager.adEventCallback = new WdjAdContract.WdjAdHandler() {
            public void requestAd(MSSource s, Object a, Object b, WdjAdContract.WdjLoadCallback c) { request[0] = c; }
            public void showAd(MSSource s, WdjAdContract.WdjAdItem d) { }
            public void reportAd(MSSource s, WdjAdContract.WdjAdItem d) { }
        };
        new WdjIconSplashAd(activity, new FrameLayout(activity), skip, "app", "slot", new SplashView2.SplashListener() {
            public void onAdDismiss() { events.add("dismiss"); }
            public void onNoAd(int code) { events.add("noAd"); }
            public void onAdLoaded(MSSource msSource) { events.add("loaded"); }
            public void onAdShow() { }
            public void onCountdown(long l) { }
        }, 0);
        AdSdkManager.adEventCallback = null;
        return request[0];
    }

    @Test
    public void skippedWdjSplashDismissesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View skip = new View(activity);
        List<String> events = new ArrayList<>();
        startWdjSplash(activity, skip, events).onLoaded(new WdjAdContract.WdjAdItem("", "t", "d", "p", "u", "m"));
        shadowOf(Looper.getMainLooper()).idle();
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(List.of("loaded", "dismiss"), events);
    }

    @Test
    public void wdjAdAfterTimeoutIsNotShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        WdjAdContract.WdjLoadCallback request = startWdjSplash(activity, new View(activity), events);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        request.onLoaded(new WdjAdContract.WdjAdItem("", "t", "d", "p", "u", "m"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(List.of("dismiss"), events);
    }

    @Test
    @Config(application = DockerApplication.class)
    public void wdjIconAdLoadsOnADeviceWhoseModelNameHasASpace() throws Exception {
        ShadowBuild.setModel("Pixel 7");
        // The ad server's two answers, reached through the device's HTTP proxy.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("adsCpc")
                    ? "[{\"packageName\":\"com.example.game\",\"price\":1}]"
                    : "[{\"title\":\"Game\",\"icons\":{\"px100\":\"\"},\"apks\":[{\"downloadUrl\":{\"url\":\"http://x/g.apk\"},\"md5\":\"m\"}]}]")
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            final CountDownLatch done = new CountDownLatch(1);
            final List<String> loaded = new ArrayList<>();
            new WdjIconAdHandler().requestAd(MSSource.WDJ_ICON, "app", "slot", new WdjAdContract.WdjLoadCallback() {
                public void onLoaded(WdjAdContract.WdjAdItem detail) { loaded.add(detail.packageName); done.countDown(); }
                public void onFailed() { done.countDown(); }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(List.of("com.example.game"), loaded);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    private static AdLoadCallback recording(final List<String> events) {
        return new AdLoadCallback() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdDelayed(long delay) { }
            public void onAdClicked() { }
            public void onAdClosed() { events.add("closed"); }
            public void onAdFailed() { events.add("failed"); }
            public void onAdExposed() { }
        };
    }

    @Test
    public void gridAdWithNoAdReportsAFailure() {
        Application app = RuntimeEnvironment.getApplication();
        AdSdkManager.init(app, false, null, null);
        AdStubManager.updateCloudConfig("{\"v\":2,\"keys\":{\"GDT_NATIVE\":\"1101\"},\"styles\":{\"GRID\":"
                + "{\"interval\":0,\"count\":10,\"stubs\":{\"GDT_NATIVE\":[{\"id\":\"grid_1\",\"s\":\"00:00\",\"e\":\"24:00\",\"c\":5}]}}}}");
        List<String> events = new ArrayList<>();
        new GdtNativeGridAd(app, new GridView(app), recording(events), false).request();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void bannerAdWithoutAnImageIsNotReportedLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        TorchAdItemBanner banner = new TorchAdItemBanner(app, new FrameLayout(app), recording(events));
        TorchAdLoaderListener<TorchNativeAd> listener = ReflectionHelpers.getField(banner, "loaderListener");
        listener.onAdLoadSuccess(List.of(new TorchNativeAd("k", new JSONObject())));
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void adItemsShareTheirReportThread() {
        Application app = RuntimeEnvironment.getApplication();
        int before = reportThreads();
        for (int i = 0; i < 3; i++) {
            new TorchAdItemBanner(app, new FrameLayout(app), null);
            new GdtNativeGridAd(app, new GridView(app), null, false);
        }
        assertTrue(reportThreads() - before <= 2);
    }

    private static int reportThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Report_Thread".equals(thread.getName()) && thread.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void splashPictureThatFailedDownloadsWhenAskedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "splash_picture");
        String url = picture.toURI().toString();
        // The picture isn't there yet: all three attempts fail.
        ImageCache.getInstance().download(app, null, url, true);
        Map<String, ImageDownloadTask> downloads = ReflectionHelpers.getField(ImageCache.getInstance(), "downloads");
        downloads.get(url).future.get(10, TimeUnit.SECONDS);

        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        final CountDownLatch cached = new CountDownLatch(1);
        ImageCache.getInstance().download(app, u -> cached.countDown(), url, true);
        assertTrue(cached.await(10, TimeUnit.SECONDS));
    }
}
