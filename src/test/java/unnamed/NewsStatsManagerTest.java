package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * An installed and opened app from the list earns 14 ad-free days; a second one adds 14 more to
 * the running period.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsStatsManagerTest.App.class)
public class NewsStatsManagerTest {
    public static class App extends PluginApplication {
    }

    @Before
    public void newStatsManager() {
        // A fresh stats manager, so that it brings the news SDK up for this test as at app start.
        ReflectionHelpers.setStaticField(NewsStatsManager.class, "instance", null);
    }

    @After
    public void resetNewsSdk() {
        HostNewsSdkState.reset();
    }

    private static final long DAYS_14 = 14L * 24 * 60 * 60 * 1000;

    @Test
    public void openedAppsStartThenExtendTheNoAdPeriod() throws Exception {
        NewsStatsManager stats = NewsStatsManager.getInstance();
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        assertFalse(stats.isNoAdPeriod());
        assertFalse(NewsStatsManager.isNoAdByDownload());

        // 201: the offer to open the app was shown; no reward yet.
        stats.reportResult(201, "com.example.game");
        assertFalse(stats.isNoAdPeriod());

        stats.reportResult(202, "com.example.game");
        Thread.sleep(5);
        assertTrue(stats.isNoAdPeriod());
        assertTrue(NewsStatsManager.isNoAdByDownload());
        long start = sp.getLong("no_ad_start_time", 0);
        long end = sp.getLong("no_ad_end_time", 0);
        assertEquals(DAYS_14, end - start);

        stats.reportResult(205, "com.example.tool");
        assertEquals(start, sp.getLong("no_ad_start_time", 0));
        assertEquals(end + DAYS_14, sp.getLong("no_ad_end_time", 0));
    }
}
