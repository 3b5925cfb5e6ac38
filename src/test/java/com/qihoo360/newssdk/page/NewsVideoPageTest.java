package com.qihoo360.newssdk.page;

import static com.qihoo360.newssdk.page.NewsPagesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.video.net.CommentsHelper;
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

/** A video item opens NewsVideoPage with the video's detail and related videos from the server; like adds one. */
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
        NewsPagesTestSupport.stopSdk(RuntimeEnvironment.getApplication(), server);
    }

    /** Opens video 7 from its news item and waits for its detail. */
    private NewsVideoPage openVideo() throws Exception {
        TemplateNews item = new TemplateNews();
        item.tt = 3;
        item.title = "Cats at play";
        item.url = "http://video.example/v7.html";
        item.channel = "youlike";
        item.videoUrl = server.addVideo("7", "Cats at play, the detail", "http://video.example/v7.html");
        server.addVideo("8", "Dogs at play", "http://video.example/v8.html");
        // the related list takes news, as a host sets for the video page's scene
        NewsSDK.setLocalPolicySimple(NewsSDK.getVideoInfoPageScene(), NewsSDK.getVideoInfoPageSubsceneNews(), 0, "youlike",
                new Policy.Source[]{Policy.Source.buildNewsSource()});

        Activity feed = Robolectric.setupActivity(Activity.class);
        ActionJump.actionJumpVideoPageByTemplate(feed, item, 0);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), started.getComponent().getClassName());

        final NewsVideoPage page = Robolectric.buildActivity(NewsVideoPage.class, started).setup().get();
        final TextView title = page.findViewById(R.id.vinfo_titlev);
        final TextView zan = page.findViewById(R.id.vinfo_zan);
        waitUntil(() -> "Cats at play, the detail".equals(title.getText().toString())
                && "0".equals(zan.getText().toString()),
                () -> "title=" + title.getText() + " zan=" + zan.getText() + " requests=" + server.requests());
        return page;
    }

    @Test
    public void videoItemOpensPageWithDetailAndRelated_andLikeAddsOne() throws Exception {
        NewsVideoPage page = openVideo();
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/video/play?id=7")));
        final ListView list = page.findViewById(R.id.vinfo_listview);
        waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof TemplateRelateVideo && "Dogs at play".equals(((TemplateRelateVideo) o).title)) {
                    return true;
                }
            }
            return false;
        }, () -> "requests=" + server.requests());

        TextView zan = page.findViewById(R.id.vinfo_zan);
        zan.performClick();
        assertEquals("1", zan.getText().toString());
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/video/zancai/add?id=7&do=1")));
    }

    @Test
    public void followTheVideosAccount() throws Exception {
        NewsVideoPage page = openVideo();
        final TextView follow = page.findViewById(R.id.vinfo_zmtattention);
        assertFalse(follow.isSelected());
        follow.performClick();
        waitUntil(follow::isSelected);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/zmt/att_add?id=zmt7&do=1")));
        assertTrue(CommentsHelper.isAttentioned("zmt7"));
    }
}
