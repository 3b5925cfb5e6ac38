package com.qihoo360.newssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.support.cache.utils.DiskLruCache;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.TimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Rules of the news foundation that the feed jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsFoundationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sceneCommDataSurvivesItsJsonAndCopiesAreIndependent() {
        SceneCommData d = new SceneCommData();
        d.scene = 17003;
        d.subscene = 2;
        d.rootScene = 1;
        d.referSubscene = 9;
        d.stype = "portal";
        d.enablePullToRefresh = false;
        d.cleanCacheTime = 600;
        d.firstEntered = false;
        d.isPortal = true;

        SceneCommData back = SceneCommData.createFromJsonString(d.toJsonString());
        assertEquals(d.toJsonString(), back.toJsonString());
        assertEquals(17003, back.scene);
        assertEquals("portal", back.stype);
        assertFalse(back.enablePullToRefresh);
        assertFalse(back.firstEntered);
        assertTrue(back.isPortal);

        SceneCommData copy = SceneCommData.getNewSceneData(d);
        assertNotSame(d, copy);
        copy.isPortal = false;
        assertTrue(d.isPortal);

        // Keys left out keep the defaults a new SceneCommData has; text that is no JSON gives null.
        SceneCommData partial = SceneCommData.createFromJsonString("{\"scene\":5}");
        assertTrue(partial.enablePullToRefresh);
        assertTrue(partial.firstEntered);
        assertNull(partial.stype);
        assertNull(SceneCommData.createFromJsonString("not json"));
    }

    @Test
    public void stampDescriptionsByAge() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.getNewsStampDescription(context, String.valueOf(now - 10 * 1000L), "date"));
        assertEquals("5分钟前", TimeUtils.getNewsStampDescription(context, String.valueOf(now - 5 * 60 * 1000L - 500), "date"));
        assertEquals("3小时前", TimeUtils.getNewsStampDescription(context, String.valueOf(now - 3 * 3600 * 1000L - 500), "date"));
        // A day and more, a stamp from the future and one that is no number keep the caller's date.
        assertEquals("date", TimeUtils.getNewsStampDescription(context, String.valueOf(now - 25 * 3600 * 1000L), "date"));
        assertEquals("date", TimeUtils.getNewsStampDescription(context, String.valueOf(now + 60 * 60 * 1000L), "date"));
        assertEquals("date", TimeUtils.getNewsStampDescription(context, "abc000", "date"));
        // The comment list's form: days under a week, then a date.
        assertEquals("2天前", TimeUtils.getStampDescription(context, now - 2 * 24 * 3600 * 1000L - 500, 1, 1, 1));
        assertTrue(TimeUtils.getStampDescription(context, now - 30 * 24 * 3600 * 1000L, 1, 1, 1).matches("(\\d{4}-)?\\d{2}-\\d{2}"));
    }

    @Test
    public void videoDurationsBothWays() {
        assertEquals("01:05", TimeUtils.transforSecond(65 * 1000));
        assertEquals("1:01:01", TimeUtils.transforSecond(3661 * 1000));
        assertEquals(65, TimeUtils.transforTime("01:05"));
        assertEquals(3661, TimeUtils.transforTime("1:01:01"));
        assertEquals(0, TimeUtils.transforTime("x:y"));
    }

    @Test
    public void tabSelectionReachesOnlyItsOwnScene() {
        final List<String> calls = new ArrayList<String>();
        TabControlInterface own = new TabControlInterface() {
            @Override
            public void onTabSelected(int position, String channel) {
                calls.add("own:" + channel);
            }
        };
        TabControlInterface other = new TabControlInterface() {
            @Override
            public void onTabSelected(int position, String channel) {
                calls.add("other:" + channel);
            }
        };
        TabStatusSync.register(1, 2, "youlike", own);
        // Subscene 23 starts with the same digits as subscene 2: its views must not hear scene 1/2.
        TabStatusSync.register(1, 23, "youlike", other);

        TabStatusSync.notifyOnTabSelected(1, 2, 0, "video");
        assertEquals(Arrays.asList("own:video"), calls);

        TabStatusSync.unregister(1, 2, "youlike");
        TabStatusSync.unregister(1, 23, "youlike");
    }

    @Test
    public void diskCacheKeepsTheRecentlyUsedWithinItsCountAndAcrossOpens() throws Exception {
        File dir = tmp.newFolder("tpl");
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1024 * 1024, 2);
        put(cache, "a", "A");
        put(cache, "b", "B");
        assertEquals("A", cache.get("a").getString(0)); // a is now the most recently used
        put(cache, "c", "C");                           // over the count: b goes
        assertNull(cache.get("b"));
        assertEquals("C", cache.get("c").getString(0));

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 1024 * 1024, 2);
        assertEquals("A", reopened.get("a").getString(0));
        assertEquals("C", reopened.get("c").getString(0));
        assertEquals(2, reopened.fileCount());

        // An editor holds its key until commit; keys outside [a-z0-9_-]{1,64} are refused.
        DiskLruCache.Editor open = reopened.edit("d");
        assertNotNull(open);
        assertNull(reopened.edit("d"));
        open.commit();
        try {
            reopened.edit("Bad Key");
            throw new AssertionError("illegal key accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dividerIsLiteralAndCountsShowInTenThousands() {
        assertEquals(Arrays.asList("100", "3"), StringUtils.dividerString("100!@#$%^&*3", "!@#$%^&*"));
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), StringUtils.dividerString("a.jpg|b.jpg", "|"));
        assertTrue(StringUtils.dividerString("", "|").isEmpty());

        String wan = context.getString(com.qihoo360.newssdk.R.string.news_wan);
        assertEquals("9999", ConventUtil.getNumber(context, 9999));
        assertEquals("1.2" + wan, ConventUtil.getNumber(context, 12345));
        assertEquals("5" + wan, ConventUtil.getNumber(context, 50000));
    }

    @Test
    public void requestTimingsStayWholeWhenSeveralPoolsAddAtOnce() throws Exception {
        // The news and ad pools' threads each add their fetch's timing; the next request reads them.
        final List<Throwable> failures = new ArrayList<Throwable>();
        final CountDownLatch go = new CountDownLatch(1);
        Thread[] pools = new Thread[8];
        for (int t = 0; t < pools.length; t++) {
            pools[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        go.await();
                        for (int i = 0; i < 20000; i++) {
                            NetworkPerformance.add(i, NetworkPerformance.NetworkPerf.HTTP_SUCCESS, 1);
                            assertFalse(NetworkPerformance.getNetworkPerf().contains("null"));
                            NetworkPerformance.getBase64NetworkPerf();
                        }
                    } catch (Throwable e) {
                        synchronized (failures) {
                            failures.add(e);
                        }
                    }
                }
            });
            pools[t].start();
        }
        go.countDown();
        for (Thread pool : pools) {
            pool.join();
        }
        assertEquals("[]", failures.toString());
        assertEquals(5, new org.json.JSONArray(NetworkPerformance.getNetworkPerf()).length());
    }

    private static void put(DiskLruCache cache, String key, String value) throws Exception {
        DiskLruCache.Editor e = cache.edit(key);
        e.set(0, value);
        e.commit();
    }
}
