package com.qihoo360.newssdk.page;

import static com.qihoo360.newssdk.page.NewsPagesTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.Md5Util;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** An image item opens the gallery with the set's images from the server, pages through them to the related sets, and saves one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsImagePageTest {
    private static final String PAGE = "http://pic.example/set1.html";
    private NewsDetailServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsPagesTestSupport.startSdk(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        NewsPagesTestSupport.stopSdk(RuntimeEnvironment.getApplication(), server);
    }

    @Test
    public void imageItemOpensGallery_pagesThroughImages_andSavesOne() throws Exception {
        server.addImageSet(PAGE, "Harbour", 3);
        server.addImageSet("http://pic.example/set2.html", "Hills", 2);
        TemplateNews item = new TemplateNews();
        item.tt = 3;
        item.title = "Harbour";
        item.url = PAGE;
        item.rawurl = PAGE;

        Activity feed = Robolectric.setupActivity(Activity.class);
        ActionJump.actionJumpImagePageByTemplate(feed, item);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewsImagePage.class.getName(), started.getComponent().getClassName());

        NewsImagePage page = Robolectric.buildActivity(NewsImagePage.class, started).setup().get();
        final ViewPager pager = page.findViewById(R.id.news_image_pager);
        final TextView description = page.findViewById(R.id.news_image_description);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        assertTrue(description.getText().toString().contains("Harbour 1"));

        pager.setCurrentItem(1);
        waitUntil(() -> description.getText().toString().contains("Harbour 2"));
        assertTrue(description.getText().toString().startsWith("2/3"));
        // near the end the other sets are asked for and offered on a last page
        waitUntil(() -> pager.getAdapter().getCount() == 4, () -> "requests=" + server.requests());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/relate/image?url=")));

        // save puts the picture on show into the gallery folder
        page.findViewById(R.id.news_image_h5save).performClick();
        final File saved = new File(BitmapUtil.PATH_IMAGE, Md5Util.md5(server.url() + "img/1.jpg") + ".jpg");
        waitUntil(() -> saved.exists() && saved.length() == NewsDetailServer.PICTURE.length
                && "已保存至sd卡360/images文件夹下".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(NewsDetailServer.PICTURE, Files.readAllBytes(saved.toPath()));
    }
}
