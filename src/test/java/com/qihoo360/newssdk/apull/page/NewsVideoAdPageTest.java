package com.qihoo360.newssdk.apull.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import localserver.ApullAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A video ad of the SSP opens its video ad page with the ad's title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsVideoAdPageTest {
    private ApullAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApullAdServer();
        ApullSdkConst.setAdServer(server.url());
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        NewsSDK.init(RuntimeEnvironment.getApplication(), params);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoAdOpensItsPage() throws Exception {
        JSONObject ext = new JSONObject().put("videoad_ext", new JSONObject()
                .put("video_url", "http://127.0.0.1:1/ad.mp4").put("ad_url", "http://127.0.0.1:1/ad.html").put("duration", "15"));
        server.addStyle(6507, "news_style", new JSONObject().put("seq_id", 1).put("type", 1023)
                .put("news_list", new JSONArray().put(new JSONObject().put("unique_id", "v-1")
                        .put("title", "A video ad").put("extension", ext.toString()))));
        Application app = RuntimeEnvironment.getApplication();
        final List<TemplateBase> result = new ArrayList<TemplateBase>();
        RequestExport.requestApull(app, 6507, 1, 0, "youlike", null, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, List<TemplateBase> list, int code) {
                if (list != null) {
                    result.addAll(list);
                }
            }
        });
        for (int i = 0; i < 400 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        TemplateApullNews template = (TemplateApullNews) result.get(0);

        NewsVideoAdPage.startNewsVideoAdPage(app, template.getSceneCommData(), template, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsVideoAdPage.class.getName(), started.getComponent().getClassName());
        NewsVideoAdPage page = Robolectric.buildActivity(NewsVideoAdPage.class, started).setup().get();
        assertFalse(page.isFinishing());
        assertEquals("A video ad", ((TextView) page.findViewById(R.id.news_videoad_titlebar_title)).getText().toString());
    }
}
