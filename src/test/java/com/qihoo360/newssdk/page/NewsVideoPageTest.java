package com.qihoo360.newssdk.page;

import static com.qihoo360.newssdk.page.NewsPagesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.view.action.ActionJump;

import localserver.NewsDetailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A video item opens NewsVideoPage, which loads the video's detail from the server; like adds one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsVideoPageTest {
    private NewsDetailServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsPagesTestSupport.startSdk(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoItemOpensPageWithDetail_andLikeAddsOne() throws Exception {
        TemplateNews item = new TemplateNews();
        item.tt = 3;
        item.t = "Cats at play";
        item.u = "http://video.example/v7.html";
        item.videoUrl = server.addVideo("7", "Cats at play, the detail", "http://video.example/v7.html");

        Activity feed = Robolectric.setupActivity(Activity.class);
        ActionJump.actionJumpVideoPageByTemplate(feed, item, 0);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), started.getComponent().getClassName());

        final NewsVideoPage page = Robolectric.buildActivity(NewsVideoPage.class, started).setup().get();
        final TextView title = page.findViewById(R.id.vinfo_titlev);
        final TextView zan = page.findViewById(R.id.vinfo_zan);
        waitUntil(() -> "Cats at play, the detail".equals(title.getText().toString())
                && "0".equals(zan.getText().toString()),
                () -> "title=" + title.getText() + " zan=" + zan.getText() + " requests=" + server.requests() + NewsPagesTestSupport.threads());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/video/play?id=7")));

        zan.performClick();
        assertEquals("1", zan.getText().toString());
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/video/zancai/add?id=7&do=1")));
    }
}
