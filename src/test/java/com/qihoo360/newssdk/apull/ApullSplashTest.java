package com.qihoo360.newssdk.apull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.export.splash.SplashUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import com.sun.net.httpserver.HttpServer;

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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** An SSP splash (activity ad): its materials are fetched, then the splash view counts down and ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApullSplashTest {
    private static final int SCENE = 6513;
    private ApullAdServer server;
    private HttpServer materials;

    @Before
    public void setUp() throws Exception {
        server = new ApullAdServer();
        ApullSdkConst.setAdServer(server.url());
        materials = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        materials.createContext("/s1", ex -> {
            byte[] img = "splash image bytes".getBytes();
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, img.length);
            OutputStream os = ex.getResponseBody();
            os.write(img);
            os.close();
        });
        materials.start();
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        NewsSDK.init(RuntimeEnvironment.getApplication(), params);
    }

    @After
    public void tearDown() {
        server.stop();
        materials.stop(0);
    }

    @Test
    public void splashAdShowsAfterItsMaterials_andEndsAfterItsDuration() throws Exception {
        server.addStyle(SCENE, "activity_style", new JSONObject().put("seq_id", 1).put("type", 1501)
                .put("activity_list", new JSONArray().put(new JSONObject().put("unique_id", "s-1")
                        .put("activity_id", "a-1").put("begin_time", "2000-01-01-00-00-00")
                        .put("end_time", "2999-01-01-00-00-00").put("material_type", 1)
                        .put("duration_time", 3).put("show_times", 2)
                        .put("material_object", new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:" + materials.getAddress().getPort() + "/s1"))))));
        final Application app = RuntimeEnvironment.getApplication();
        final TemplateApullActivity splash = request(app);
        assertTrue(SplashUtil.isTimeValid(splash));
        assertTrue(SplashUtil.isFrequencyValid(splash));

        SplashUtil.downloadMaterials(app, splash);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashUtil.isMaterialsDownloaded(app, splash);
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase view = ContainerFactory.build(activity, splash);
        assertTrue(view instanceof SplashInterface);
        activity.setContentView(view);
        final List<String> actions = new ArrayList<String>();
        ((SplashInterface) view).registerActionListener(new SplashAction() {
            @Override
            public void onEnd(int style) {
                actions.add("end");
            }

            @Override
            public void onSkip() {
                actions.add("skip");
            }

            @Override
            public void onClick() {
                actions.add("click");
            }
        });
        assertTrue(actions.toString(), actions.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals("[end]", actions.toString());
    }

    private TemplateApullActivity request(Application app) throws Exception {
        SceneCommData scd = new SceneCommData();
        scd.scene = SCENE;
        final List<TemplateBase> result = new ArrayList<TemplateBase>();
        ApullRequestManager.requestSspSplash(app, scd, 0, "", 1, 7, null, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, List<TemplateBase> list, int code) {
                if (list != null) {
                    result.addAll(list);
                }
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        assertNotNull(result.get(0));
        return (TemplateApullActivity) result.get(0);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }
}
