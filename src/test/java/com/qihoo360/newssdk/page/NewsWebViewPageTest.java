package com.qihoo360.newssdk.page;

import static com.qihoo360.newssdk.page.NewsPagesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.view.action.ActionJump;

import localserver.NewsDetailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A news item opens its article page; the share panel's text size and night mode change the article, and share reaches the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsWebViewPageTest {
    private static final String ARTICLE = "http://article.example/a2.html";
    private NewsDetailServer server;
    private final List<String> shared = new ArrayList<String>();
    private ActivityController<NewsWebViewPage> controller;

    @Before
    public void setUp() throws Exception {
        server = NewsPagesTestSupport.startSdk(RuntimeEnvironment.getApplication());
        NewsSDK.setShareInterface(new ShareInterface() {
            @Override public void doShareToTimeline(Context c, String a, String b, String d) { }
            @Override public void doShareToWechat(Context c, String a, String b, String d, String e) { }
            @Override public void doShareToQQ(Context c, String a, String b, String d, String e) { }
            @Override public void doShareToQZone(Context c, String a, String b, String d, String e) { }
            @Override public void doShareToWhatsapp(Context c, String a, String b) { }
            @Override public void doShare(Context c, Bundle b) { }

            @Override
            public void doShareToWeibo(Context c, String image, String text) {
                synchronized (shared) {
                    shared.add(text);
                }
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        NewsPagesTestSupport.stopSdk(RuntimeEnvironment.getApplication(), server);
    }

    @Test
    public void articleOpens_settingsApply_andShareReachesHost() throws Exception {
        TemplateNews item = new TemplateNews();
        item.tt = 3;
        item.title = "Rain tomorrow";
        item.url = ARTICLE;
        item.rawurl = ARTICLE;

        Activity feed = Robolectric.setupActivity(Activity.class);
        ActionJump.actionJumpUrlByTemplate(feed, item);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewsWebViewPage.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(NewsWebViewPage.class, started).create();
        NewsWebViewPage page = controller.get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview_normal);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ARTICLE));
        controller.start().resume().visible();

        // the article page tells its share data, as its script does once loaded
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "$news_details:{\"title\":\"Rain tomorrow\",\"url\":\"" + ARTICLE + "\",\"share_url\":\"" + ARTICLE + "\"}",
                "", 0, ConsoleMessage.MessageLevel.LOG));

        page.findViewById(R.id.common_titlebar_right_img).performClick();
        SharePopupWindow panel = (SharePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int zoom = web.getSettings().getTextZoom();
        panel.onSelect(3);
        assertTrue(web.getSettings().getTextZoom() > zoom);
        panel.getContentView().findViewById(R.id.newssdk_sharedialog_button_nightmodel1).performClick();
        assertEquals("javascript:window.setNightMode&&setNightMode(1)", shadowOf(web).getLastLoadedUrl());
        panel.getContentView().findViewById(R.id.newssdk_sharedialog_button_nightmodel1).performClick();
        assertEquals("javascript:window.setNightMode&&setNightMode(0)", shadowOf(web).getLastLoadedUrl());

        panel.getContentView().findViewById(R.id.newssdk_sharedialog_button_weibo1).performClick();
        waitUntil(() -> {
            synchronized (shared) {
                return !shared.isEmpty();
            }
        });
        String text = shared.get(0);
        assertTrue(text, text.startsWith("Rain tomorrow"));
        String shortLink = text.substring("Rain tomorrow".length());
        assertTrue(shortLink, shortLink.startsWith(server.url() + "s/"));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/shorturl?") && r.contains("a2.html")));
    }

    @Test
    public void question_callsBackOnlyANamedFunction() {
        NewsWebView web = new NewsWebView(Robolectric.setupActivity(Activity.class));
        web.handleMessage("$isSupportCmtNative:page.onCmt");
        assertEquals("javascript:page.onCmt(0)", shadowOf(web).getLastLoadedUrl());
        web.handleMessage("$isSupportCmtNative: not yet");
        assertEquals("javascript:page.onCmt(0)", shadowOf(web).getLastLoadedUrl());
    }
}
