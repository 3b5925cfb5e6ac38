package com.qihoo360.newssdk.exportui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.ColorTextRedDotView;
import com.qihoo360.newssdk.env.constant.SdkConst;

import localserver.NewsFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The news portal as the host starts it (scene 17003): SDK init, then the portal shows its channel
 * tabs and the first channel's list from the (local) news server; refreshing, switching tabs and
 * an empty channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsPortalFeedTest {

    private NewsFeedServer server;

    @Before
    public void setUp() throws Exception {
        server = new NewsFeedServer();
        SdkConst.setNewsServer(server.url());
        Bundle init = new Bundle();
        init.putString("KEY_APP_ID", "magicmutiple");
        init.putString("KEY_APP_KEY", "magicmutiple");
        init.putString("KEY_MARKET", "100");
        init.putString("KEY_PRODUCT", "magicmutiple");
        init.putBoolean("KEY_IS_DEBUG", false);
        init.putBoolean("KEY_IS_SUPPORT_MIX_AD_POLICY", true);
        NewsSDK.init(RuntimeEnvironment.getApplication(), init);
    }

    @After
    public void tearDown() {
        NewsSDK.uninit(RuntimeEnvironment.getApplication());
        server.stop();
    }

    private NewsEmbedPortalView startPortal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsEmbedPortalView portal = new NewsEmbedPortalView(activity);
        activity.setContentView(portal);
        Bundle args = new Bundle();
        args.putInt("extra_key_scene", 17003);
        args.putInt("extra_key_subscene", 0);
        args.putBoolean("extra_key_force_request_first", true);
        portal.manualStart(args);
        return portal;
    }

    @Test
    public void portalShowsChannelTabsAndTheFirstChannelsListFromTheServer() throws Exception {
        NewsEmbedPortalView portal = startPortal();

        assertTrue("list shown: " + texts(portal), waitFor(portal, "城市绿道贯通试运行"));
        List<String> texts = texts(portal);
        assertTrue(texts.toString(), texts.contains("推荐"));
        assertTrue(texts.toString(), texts.contains("本地"));
        assertTrue(server.requests("/list").get(0).contains("c=youlike"));
    }

    @Test
    public void pullToRefreshAsksAgainAndAddsTheNewItemsOnTop() throws Exception {
        NewsEmbedPortalView portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));
        NewsPortalSingleView page = find(portal, NewsPortalSingleView.class, "城市绿道贯通试运行");

        page.mListView.manualRefresh(true);

        List<String> titles = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            titles = titles(page);
            if (titles.contains("地铁新线完成全线测试 (11)")) {
                break;
            }
            Thread.sleep(20);
        }
        List<String> lists = server.requests("/list");
        assertEquals(2, lists.size());
        assertTrue(lists.get(1), lists.get(1).contains("action=1"));
        // The new page comes first, the items shown before stay below it.
        assertEquals(titles.toString(), "地铁新线完成全线测试 (11)", titles.get(0));
        assertTrue(titles.toString(), titles.indexOf("城市绿道贯通试运行") > titles.indexOf("地铁新线完成全线测试 (11)"));
    }

    /** Titles of the news items in the page's list, in list order. */
    private static List<String> titles(NewsPortalSingleView page) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = page.mListView.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        NewsPortalListAdapter adapter = (NewsPortalListAdapter) a;
        for (TemplateBase t : adapter.getList()) {
            if (t instanceof TemplateNews && ((TemplateNews) t).t != null) {
                out.add(((TemplateNews) t).t);
            }
        }
        return out;
    }

    @Test
    public void tappingATabLoadsThatChannel() throws Exception {
        NewsEmbedPortalView portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        find(portal, ColorTextRedDotView.class, "娱乐").performClick();

        assertTrue("channel shown: " + texts(portal), waitFor(portal, "年度音乐节阵容公布"));
        assertTrue(server.requests("/list").get(1).contains("c=yule"));
    }

    @Test
    public void aChannelWithoutItemsShowsTheEmptyState() throws Exception {
        server.setEmpty("keji");
        NewsEmbedPortalView portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        find(portal, ColorTextRedDotView.class, "科技").performClick();
        NewsPortalSingleView page = null;
        for (int i = 0; i < 200 && (page == null || page.findViewById(R.id.no_data_img) == null
                || page.findViewById(R.id.no_data_img).getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            page = currentPage(portal, "keji");
            Thread.sleep(20);
        }
        assertTrue(server.requests("/list").get(1).contains("c=keji"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_img).getVisibility());
        assertEquals(View.GONE, page.mListView.getVisibility());
    }

    private static NewsPortalSingleView currentPage(View root, String channel) {
        for (NewsPortalSingleView v : all(root, NewsPortalSingleView.class)) {
            if (showsChannel(v, channel)) {
                return v;
            }
        }
        return null;
    }

    private static boolean showsChannel(NewsPortalSingleView v, String channel) {
        try {
            java.lang.reflect.Field f = NewsPortalSingleView.class.getDeclaredField("mChannel");
            f.setAccessible(true);
            return channel.equals(f.get(v));
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        for (T v : all(root, type)) {
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " with " + text + " in " + texts(root));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) {
            out.add((T) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(all(g.getChildAt(i), type));
            }
        }
        return out;
    }

    private boolean waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (texts(root).contains(text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
