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
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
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

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The news portal as the host starts it (scene 17003): SDK init, then the portal shows its channel
 * tabs and the first channel's list from the (local) news server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsPortalFeedTest {

    private NewsFeedServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new NewsFeedServer();
        SdkConst.setNewsServer(server.url());
        Bundle init = new Bundle();
        init.putString("KEY_APP_ID", "magicmutiple");
        init.putString("KEY_APP_KEY", "magicmutiple");
        init.putString("KEY_MARKET", "100");
        init.putString("KEY_PRODUCT", "magicmutiple");
        init.putBoolean("KEY_IS_DEBUG", true);
        init.putBoolean("KEY_IS_SUPPORT_MIX_AD_POLICY", true);
        NewsSDK.init(RuntimeEnvironment.getApplication(), init);
    }

    @After
    public void tearDown() {
        NewsSDK.uninit(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void portalShowsChannelTabsAndTheFirstChannelsListFromTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsEmbedPortalView portal = new NewsEmbedPortalView(activity);
        activity.setContentView(portal);
        Bundle args = new Bundle();
        args.putInt("extra_key_scene", 17003);
        args.putInt("extra_key_subscene", 0);
        args.putBoolean("extra_key_force_request_first", true);
        portal.manualStart(args);

        assertTrue("list shown: " + texts(portal) + " requests " + server.requests(), waitFor(portal, "城市绿道贯通试运行"));
        List<String> texts = texts(portal);
        assertTrue(texts.toString(), texts.contains("推荐"));
        assertTrue(texts.toString(), texts.contains("本地"));
        assertFalse(server.requests("/list").isEmpty());
        assertTrue(server.requests("/list").get(0).contains("c=youlike"));
    }

    private boolean waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
