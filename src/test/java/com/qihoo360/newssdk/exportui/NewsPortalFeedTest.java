package com.qihoo360.newssdk.exportui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.control.PvReportManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.ChannelEditorPage;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.helper.NewsPortalLocalView;
import com.qihoo360.newssdk.page.helper.NewsPortalWebview;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.ui.common.ColorTextRedDotView;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.view.impl.ContainerNews13;
import com.qihoo360.newssdk.view.impl.ContainerNews19;
import com.qihoo360.newssdk.view.impl.ContainerNews21;

import localserver.ApullAdServer;
import localserver.NewsFeedServer;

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
import org.robolectric.util.ReflectionHelpers;

import unnamed.HostNewsSdkState;
import unnamed.NewsSdkInitializer;
import unnamed.NewsStatsManager;
import unnamed.NewsViewFactory;
import unnamed.NewsViewManager;
import unnamed.SecurityAppManager;
import unnamed.ViewCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The news portal as the host starts it: the stats manager brings the SDK up (NewsSdkController),
 * and the charge screen asks NewsViewFactory for the portal (scene 17003). Its tabs and lists come
 * from the (local) news server: refreshing, the video, we-media and local channels, an empty
 * channel, and a channel with items of every template type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPortalFeedTest.App.class)
public class NewsPortalFeedTest {
    public static class App extends PluginApplication {
    }

    private NewsFeedServer server;
    private ApullAdServer adServer;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(NewsStatsManager.class, "instance", null);
        server = new NewsFeedServer();
        SdkConst.setNewsServer(server.url());
        adServer = new ApullAdServer();
        ApullSdkConst.setAdServer(adServer.url());
        server.addChannel("youlike", "推荐");
        server.addChannel("video", "视频");
        server.addChannel("imedia", "我家");
        server.addChannel("keji", "科技");
        server.addNews("youlike", "城市绿道贯通试运行");
        server.addNews("youlike", "新一季科普展开幕", server.url() + "/img/1.jpg");
    }

    @After
    public void tearDown() {
        HostNewsSdkState.reset();
        server.stop();
        adServer.stop();
    }

    private View startPortal() throws InterruptedException {
        NewsStatsManager.getInstance();
        // The SDK asked for the channel list as it came up; the portal's tabs are that list once it
        // is in (the built-in one before).
        settle();
        SecurityAppManager.setNewsViewInterface(new NewsViewManager());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsViewFactory.load(activity, 1, new ViewCallback.Listener() {
            @Override
            public void onNewsViewCreated(View newsView) {
                activity.setContentView(newsView);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void portalShowsChannelTabsAndTheFirstChannelsListFromTheServer() throws Exception {
        View portal = startPortal();

        boolean shown = waitFor(portal, "城市绿道贯通试运行");
        assertTrue("list shown: " + texts(portal), shown);
        List<String> texts = texts(portal);
        assertTrue(texts.toString(), texts.contains("推荐"));
        assertTrue(texts.toString(), texts.contains("我家"));
        assertTrue(server.requests("/list").get(0).contains("c=youlike"));
    }

    @Test
    public void theAddButtonOpensTheChannelEditorWithItsWordsAndChannelsInPlace() throws Exception {
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));
        ImageView add = (ImageView) portal.findViewById(R.id.iv_edit_add);
        assertTrue("add button has a mark", add.getDrawable().getIntrinsicWidth() > 0);

        portal.findViewById(R.id.news_img_title_add).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChannelEditorPage> editor = Robolectric.buildActivity(ChannelEditorPage.class, next).setup();
        Activity page = editor.get();
        TextView edit = (TextView) page.findViewById(R.id.news_channel_edit_textview_edit);
        assertEquals("Edit", String.valueOf(edit.getText()));
        for (int id : new int[]{R.id.news_channel_edit_textview_edit, R.id.tv_my_channel,
                R.id.news_channel_edit_textview_morechannel, R.id.news_channel_edit_imageview_closebtn}) {
            View v = page.findViewById(id);
            assertTrue(page.getResources().getResourceEntryName(id) + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
        }
        View chip = find(page.getWindow().getDecorView(), TextView.class, "我家");
        int[] at = new int[2];
        chip.getLocationOnScreen(at);
        assertTrue("chip on screen at " + at[0], chip.getWidth() > 0 && at[0] + chip.getWidth() <= page.getWindow().getDecorView().getWidth());
        editor.pause().stop().destroy();
    }

    @Test
    public void theChannelEditorOpensWithoutTheCallersChannelList() throws Exception {
        NewsStatsManager.getInstance();
        settle();
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), ChannelEditorPage.class);
        ActivityController<ChannelEditorPage> editor = Robolectric.buildActivity(ChannelEditorPage.class, plain).setup();
        assertTrue(find(editor.get().getWindow().getDecorView(), TextView.class, "我家") != null);
        editor.pause().stop().destroy();
    }

    @Test
    public void aWebChannelCallsBackOnlyANamedFunction() {
        NewsPortalWebview web = new NewsPortalWebview(RuntimeEnvironment.getApplication(), null, null, null);
        assertEquals("page.onLogin", web.getFunction("$isLogin:{callback:page.onLogin}"));
        assertEquals("", web.getFunction("$isLogin:{callback:alert(1);x}"));
    }

    @Test
    public void withTheAdServerDownTheFirstListShowsTheNewsWithoutAds() throws Exception {
        adServer.stop();
        // The charge screen's news SDK set the portal's policy (news and ads) as the app started.
        NewsSdkInitializer.startNewsSdk(RuntimeEnvironment.getApplication());
        View portal = startPortal();

        assertTrue("list shown: " + texts(portal), waitFor(portal, "城市绿道贯通试运行"));
    }

    @Test
    public void pullToRefreshAddsTheNewItemsOnTopThenSaysWhenThereIsNothingNew() throws Exception {
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));
        NewsPortalSingleView page = find(portal, NewsPortalSingleView.class, "城市绿道贯通试运行");
        server.addNews("youlike", "地铁新线完成全线测试");

        page.mListView.manualRefresh(true);
        List<String> titles = null;
        for (int i = 0; i < 200 && !(titles = titles(page)).contains("地铁新线完成全线测试"); i++) {
            step();
        }
        List<String> lists = server.requests("/list");
        assertEquals(2, lists.size());
        assertTrue(lists.get(1), lists.get(1).contains("action=1"));
        // The new page comes first, the items shown before stay below it.
        assertEquals(titles.toString(), "地铁新线完成全线测试", titles.get(0));
        assertTrue(titles.toString(), titles.indexOf("城市绿道贯通试运行") > 0);
        // The header springs back once the refresh is done.
        View header = ReflectionHelpers.getField(page.mListView, "mHeader");
        for (int i = 0; i < 30 && header.getPaddingTop() != 0; i++) {
            step();
        }
        assertEquals(0, header.getPaddingTop());

        // Nothing new on the server: the pop over the list says so in words.
        TextView pop = (TextView) page.findViewById(R.id.news_portal_pop_text);
        for (int i = 0; i < 100 && server.requests("/list").size() < 3; i++) {
            page.mListView.manualRefresh(true);   // taken once the last refresh has closed
            step();
        }
        for (int i = 0; i < 100 && !String.valueOf(pop.getText()).startsWith("No new"); i++) {
            step();
        }
        assertEquals("No new stories yet, try again later", String.valueOf(pop.getText()));
    }

    @Test
    public void theVideoChannelShowsItsVideos() throws Exception {
        server.addVideo("video", "三分钟看懂节气", server.url() + "/img/v.jpg", server.url() + "/video/info?id=1");
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        find(portal, ColorTextRedDotView.class, "视频").performClick();

        assertTrue("channel shown: " + texts(portal), waitFor(portal, "三分钟看懂节气"));
        assertTrue(server.requests("/video/list").get(0).contains("c=video"));
        assertEquals(1, all(portal, ContainerNews21.class).size());
    }

    @Test
    public void theWeMediaChannelListsTheServersMedia() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        server.addMedia("m1", "城市观察", server.url() + "/img/m1.jpg", "晚高峰路况", now - 60, server.url() + "/media/m1");
        server.addMedia("m2", "科普小站", server.url() + "/img/m2.jpg", "星空摄影入门", now - 120, server.url() + "/media/m2");
        server.setMediaMoreUrl(server.url() + "/media/more");
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        find(portal, ColorTextRedDotView.class, "我家").performClick();

        assertTrue("media shown: " + texts(portal), waitFor(portal, "科普小站"));
        // The newest one heads the list, in the head item that also opens the page of all media.
        ContainerNews19 head = all(portal, ContainerNews19.class).get(0);
        assertTrue(texts(head).toString(), texts(head).contains("城市观察"));
    }

    @Test
    public void theLocalChannelShowsTheChosenCitysNewsUnderItsWeather() throws Exception {
        server.addChannel("local", "本地");
        server.addNews("local_wh", "江滩公园花期到来");
        server.setWeather("武汉", "多云", 21, new String[]{"晴", "25", "15"}, new String[]{"小雨", "22", "16"});
        // The city picked before (CityListActivity stores it so).
        String city = new JSONObject().put("c", "local_wh").put("name", "武汉").put("index", "W").toString();
        LocalPrefHelper.setSelectCity(RuntimeEnvironment.getApplication(), city);
        LocalPrefHelper.setShowCity(RuntimeEnvironment.getApplication(), city);
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        // The local tab, named after the city once the channel list has been renamed.
        all(portal, ColorTextRedDotView.class).get(4).performClick();

        assertTrue("weather shown: " + texts(portal), waitFor(portal, "多云"));
        NewsPortalLocalView local = all(portal, NewsPortalLocalView.class).get(0);
        ListView list = (ListView) local.findViewById(R.id.lv_portal_fragment);
        for (int i = 0; i < 100 && titles(list).isEmpty(); i++) {
            step();
        }
        assertEquals(java.util.Collections.singletonList("江滩公园花期到来"), titles(list));
        assertTrue(server.requests("/weather").get(0).contains("city=%E6%AD%A6%E6%B1%89"));
    }

    @Test
    public void aChannelOfEveryTemplateTypeShowsThemAll() throws Exception {
        String img = server.url() + "/img/a.jpg";
        String three = img + "|" + img + "|" + img;
        // s and style of each kind the SDK reads, one item per template type (1201 - 1233).
        String[][] kinds = {{"t", "4", ""}, {"t", "3", img}, {"t", "6", three}, {"t", "1", img}, {"p", "3", img},
                {"p", "6", three}, {"p", "1", img}, {"y", "3", img}, {"y", "1", img}, {"zhuanti", "", img},
                {"kuaibao", "", ""}, {"intexplore_card", "", img}, {"intexplore_news", "", img}, {"duanzi", "", ""},
                {"g", "", img}, {"q", "", three}, {"v", "", img}, {"follow_card", "", img}, {"follow_news", "", img},
                {"btime_live", "3", img}, {"btime_live", "7", img}, {"p", "9", three}, {"v", "11", img},
                {"y_zhuanti", "", img}, {"ask", "4", ""}, {"ask", "3", img}, {"ask", "6", three}, {"ask", "1", img}};
        for (String[] k : kinds) {
            server.addItem("keji", new JSONObject().put("s", k[0]).put("style", k[1]).put("i", k[2])
                    .put("t", "item " + k[0] + " " + k[1]).put("f", "来源").put("cmt_num", "3"));
        }
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        find(portal, ColorTextRedDotView.class, "科技").performClick();
        NewsPortalSingleView page = null;
        // A page brings 10 items: the list loads the next ones as it is scrolled to its end.
        for (int i = 0; i < 300 && (page == null || titles(page).size() < 26); i++) {
            step();
            page = currentPage(portal, "keji");
            if (page != null && i % 30 == 29) {
                page.mListView.manualLoadMore();
            }
        }
        NewsPortalListAdapter adapter = adapter(page.mListView);
        List<String> views = new ArrayList<String>();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            views.add(adapter.getView(pos, null, page.mListView).getClass().getSimpleName());
        }
        // 1212 and 1222 (cards) are shown inside the item after them (1213, 1223).
        for (int n : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 23, 24, 25, 26, 28, 29, 30, 31, 32, 33}) {
            assertTrue(n + " in " + views, views.contains("ContainerNews" + n));
        }
    }

    @Test
    public void anInterestItemWhoseRelatedNewsCannotBeReadStillShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateNews item = new TemplateNews();
        item.subdesc = "a|b|c";
        item.native_relative_news = "not json";
        ContainerNews13 view = new ContainerNews13(activity, item);
        view.updateView(item);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Titles of the news items in the page's list, in list order. */
    private static List<String> titles(NewsPortalSingleView page) {
        return titles(page.mListView);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (TemplateBase t : adapter(list).getList()) {
            if (t instanceof TemplateNews && ((TemplateNews) t).title != null) {
                out.add(((TemplateNews) t).title);
            }
        }
        return out;
    }

    private static NewsPortalListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (NewsPortalListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    @Test
    public void eachChannelVisitReportsItsFirstScroll() throws Exception {
        NewsStatsManager.getInstance();
        settle();
        SceneCommData data = new SceneCommData();
        data.scene = 17003;
        data.subscene = 9;
        for (String channel : new String[] {"youlike", "keji"}) {
            PvReportManager.doFirstReport(RuntimeEnvironment.getApplication(), 17003, 9, channel, null);
            PvReportManager.reportScroll(RuntimeEnvironment.getApplication(), data);
        }
        settle();
        assertEquals(2, server.requests().stream().filter(r -> r.contains("&act=scroll")).count());
    }

    @Test
    public void aChannelWithoutItemsShowsTheEmptyState() throws Exception {
        View portal = startPortal();
        assertTrue(waitFor(portal, "城市绿道贯通试运行"));

        find(portal, ColorTextRedDotView.class, "科技").performClick();
        NewsPortalSingleView page = null;
        for (int i = 0; i < 200 && (page == null || page.findViewById(R.id.no_data_img) == null
                || page.findViewById(R.id.no_data_img).getVisibility() != View.VISIBLE); i++) {
            step();
            page = currentPage(portal, "keji");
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
            step();
            if (texts(root).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the looper's clock 100 ms on once the SDK's network threads are idle: answers come in
     * real time, and the SDK's time-outs (6 s on that clock) must not run out ahead of them.
     */
    private static void step() throws InterruptedException {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits, the clock kept, until the SDK's network threads (news, and the ads and ad policy a
     * list mixes in) have handled what they were given: idle at two looks 10 ms apart, as a task a
     * worker has taken but not yet begun counts neither as queued nor as active.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0, idle = 0; i < 1000 && idle < 2; i++) {
            idle = busy(NetworkRequestBase.sExecutors) || busy(ApullNetworkRequestBase.sExecutors) ? 0 : idle + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean busy(java.util.concurrent.ExecutorService pool) {
        ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
        return p.getActiveCount() + p.getQueue().size() > 0;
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
