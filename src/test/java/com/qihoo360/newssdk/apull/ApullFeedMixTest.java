package com.qihoo360.newssdk.apull;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

import localserver.ApullAdServer;
import localserver.NewsFeedServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A feed of the host's mixed policy (news and SSP slots, scene 17002) asks the ad server too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApullFeedMixTest {
    private static final int SCENE = 17002;
    private NewsFeedServer newsServer;
    private ApullAdServer adServer;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newsServer = new NewsFeedServer();
        SdkConst.setNewsServer(newsServer.url());
        for (int i = 0; i < 10; i++) {
            newsServer.addNews("youlike", "news " + i);
        }
        adServer = new ApullAdServer();
        ApullSdkConst.setAdServer(adServer.url());
        Bundle init = new Bundle();
        init.putString(NewsSDK.KEY_APP_ID, "magicmutiple");
        init.putBoolean(NewsSDK.KEY_IS_SUPPORT_MIX_AD_POLICY, true);
        NewsSDK.init(app, init);
        NewsSDK.setLocalPolicySimple(SCENE, 0, 0, "youlike", new Policy.Source[]{
                Policy.Source.buildNewsSource(), Policy.Source.buildNewsSource(), Policy.Source.buildSspSource(),
                Policy.Source.buildNewsSource(), Policy.Source.buildNewsSource()});
    }

    @After
    public void tearDown() {
        NewsSDK.uninit(RuntimeEnvironment.getApplication());
        newsServer.stop();
        adServer.stop();
    }

    @Test
    public void noAdAnswer_leavesOnlyNews() throws Exception {
        List<TemplateBase> list = requestFeed();
        assertFalse(list.isEmpty());
        for (TemplateBase t : list) {
            assertTrue(t.getClass().getSimpleName(), t instanceof TemplateNews);
        }
        assertFalse("the ad server was asked", adServer.requests().isEmpty());
    }

    @Test
    public void anAdAnswer_takesItsSlotAmongTheNews() throws Exception {
        adServer.addStyle(SCENE, "style", new JSONObject().put("seq_id", 3).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-9")
                        .put("pkgname", "com.example.ad").put("app_name", "Ad").put("version_code", "1"))));
        List<TemplateBase> list = requestFeed();
        boolean ad = false;
        boolean news = false;
        for (TemplateBase t : list) {
            ad |= t instanceof TemplateApullApp;
            news |= t instanceof TemplateNews;
        }
        assertTrue(ad);
        assertTrue(news);
    }

    private List<TemplateBase> requestFeed() throws Exception {
        SceneCommData scd = new SceneCommData();
        scd.scene = SCENE;
        final Object[] result = new Object[1];
        PolicyApply.requestNewsByPolicy(RuntimeEnvironment.getApplication(), scd, 0, "youlike", 0, 0, new PolicyApply.PolicyListener() {
            @Override
            public void onResponse(List<TemplateBase> list) {
                result[0] = list;
            }
        });
        for (int i = 0; i < 400 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("no feed answer", result[0]);
        return (List<TemplateBase>) result[0];
    }
}
