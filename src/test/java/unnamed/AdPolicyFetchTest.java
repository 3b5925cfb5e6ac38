package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;

import localserver.ApullAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The ad policy comes from the ad server: once fetched, it opens the splash to the GDT position it
 * names (the GDT stand-in then has no ad).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdPolicyFetchTest.App.class)
public class AdPolicyFetchTest {
    public static class App extends PluginApplication {
    }

    private ApullAdServer server;

    @Before
    public void setUp() throws Exception {
        // The ad SDK keeps its policy and its policy receiver in statics: the test starts without.
        AdStubManager.adEnabled = false;
        // DockerApplication's start (in an earlier test) hands the SDK its preferences once per
        // process; this test's counts and show times live in its own app's "ms_ads".
        AdSdkManager.adListener = null;
        ReflectionHelpers.setStaticField(AdPolicyUpdater.class, "instance", null);
        server = new ApullAdServer();
        ApullSdkConst.setAdServer(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int splashNoAdCode(Activity activity, View skip) {
        // Splashes are apart in time: the zero show interval is "more than 0 ms since the last".
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        final List<Integer> codes = new ArrayList<>();
        new SplashAdController(activity, new FrameLayout(activity), skip, new SplashAdController.AdListener() {
            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onNoAd(int code) {
                codes.add(code);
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
        assertEquals(1, codes.size());
        return codes.get(0);
    }

    @Test
    public void fetchedPolicyOpensTheSplashToItsPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "magicmutiple");
        NewsSDK.init(app, params);
        AdSdkManager.init(app, false, null, null);
        server.setPolicy(new JSONObject("{\"v\":3,\"keys\":{\"GDT\":\"1101\"},\"styles\":{\"SP\":{\"stubs\":"
                + "{\"GDT\":[{\"id\":\"sp_gdt_1\",\"s\":\"00:00\",\"e\":\"24:00\"}]}}}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View skip = new View(activity);
        skip.setVisibility(View.GONE);
        assertEquals(-404, splashNoAdCode(activity, skip));

        AdPolicyManager.checkPolicyUpdate(app);
        // The request goes out 5 s later; the new policy is announced 1 s after it is stored.
        for (int i = 0; i < 400 && !AdStubManager.adEnabled; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(AdStubManager.adEnabled);
        SplashAdPolicyTest.awaitPolicyLoads();
        int asked = server.requests().size();
        assertTrue(asked > 0);
        assertEquals("/policy", server.requests().get(0).path);

        assertEquals(PlatformErrorCode.SUB_SPLASHVIEW_GDT_ON_NO_AD, splashNoAdCode(activity, skip));
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Within three hours the policy is not asked again.
        AdPolicyManager.checkPolicyUpdate(app);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(asked, server.requests().size());
    }
}
