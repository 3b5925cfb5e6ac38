package com.qihoo360.newssdk.page;

import static com.qihoo360.newssdk.page.NewsPagesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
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

/** A news item whose url asks for the native page opens NewsNativeWebPage with its related news from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsNativeWebPageTest {
    private static final String ARTICLE = "http://article.example/a3.html";
    private NewsDetailServer server;
    private ActivityController<NewsNativeWebPage> controller;

    @Before
    public void setUp() throws Exception {
        server = NewsPagesTestSupport.startSdk(RuntimeEnvironment.getApplication());
        // the detail page's related list takes news only, as a host sets for its scenes
        NewsSDK.setLocalPolicySimple(NewsSDK.getNewsInfoPageScene(), NewsSDK.getNewsInfoPageSubsceneNews(), 0, "",
                new Policy.Source[]{Policy.Source.buildNewsSource(), Policy.Source.buildNewsSource()});
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        NewsPagesTestSupport.stopSdk(RuntimeEnvironment.getApplication(), server);
    }

    @Test
    public void articleShowsRelatedNewsFromServer() throws Exception {
        TemplateNews item = new TemplateNews();
        item.tt = 3;
        item.title = "Bridge opens";
        item.url = ARTICLE + "?relatestyle=2";
        item.rawurl = ARTICLE;
        item.relate_api = server.addRelatedNews(ARTICLE, "Traffic eases", "New bus line");

        Activity feed = Robolectric.setupActivity(Activity.class);
        ActionJump.actionJumpUrlByTemplate(feed, item);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewsNativeWebPage.class.getName(), started.getComponent().getClassName());

        controller = Robolectric.buildActivity(NewsNativeWebPage.class, started).setup();
        NewsNativeWebPage page = controller.get();
        final ListView list = page.findViewById(R.id.newswebnative_listview);
        // the article's script tells the page it has rendered, which starts the native part
        WebView web = page.findViewById(R.id.newswebnative_newswebview);
        shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("$contentRendered", "", 0, ConsoleMessage.MessageLevel.LOG));
        final List<String> titles = new ArrayList<String>();
        waitUntil(() -> {
            titles.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof TemplateRelateNews) {
                    titles.add(((TemplateRelateNews) adapter.getItem(i)).title);
                }
            }
            return titles.size() == 2;
        }, () -> "adapter=" + (list.getAdapter() == null ? null : list.getAdapter().getCount()) + " requests=" + server.requests());
        assertEquals("Traffic eases", titles.get(0));
        assertEquals("New bus line", titles.get(1));
    }

    @Test
    public void unreadableWebInfo_stillOpensThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsNativeWebPage.class);
        intent.putExtra(NewsNativeWebPage.KEY_WEB_INFO, "{not json");
        controller = Robolectric.buildActivity(NewsNativeWebPage.class, intent).setup();
        assertEquals(false, controller.get().isFinishing());
    }
}
