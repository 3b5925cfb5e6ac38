package com.qihoo360.newssdk.apull.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.export.DownloadCallback;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkGdt;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestGdt;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullApp14;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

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

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's icon / pendant ad path: an SSP request becomes ad templates and their container view;
 * reports reach the SSP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApullRequestManagerTest {
    private static final int SCENE = 6507;
    private ApullAdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ApullAdServer();
        ApullSdkConst.setAdServer(server.url());
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        params.putString(NewsSDK.KEY_PRODUCT, "host");
        NewsSDK.init(context, params);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appAdBecomesTemplate_andClickIsReported() throws Exception {
        JSONObject app = new JSONObject().put("unique_id", "u-1").put("pkgname", "com.example.game")
                .put("app_name", "Game").put("version_code", "3").put("file_url", server.url() + "/game.apk");
        server.addStyle(SCENE, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(app)));

        List<TemplateBase> list = request();
        assertNotNull(list);
        assertEquals(1, list.size());
        TemplateApullApp template = (TemplateApullApp) list.get(0);
        assertEquals("com.example.game", template.app_list.get(0).pkgname);
        assertEquals(SCENE, template.scene);
        assertEquals(String.valueOf(SCENE), new JSONObject(server.requests().get(0).body).getString("page_id"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase view = ContainerFactory.build(activity, template);
        assertTrue(view instanceof ContainerApullApp14);
        assertEquals("Game", ((TextView) view.findViewById(R.id.app_name_14)).getText().toString());

        ApullReportManager.reportApullSspAppClick(context, template);
        ApullAdServer.Recorded dot = null;
        for (int i = 0; i < 200 && dot == null; i++) {
            for (ApullAdServer.Recorded r : server.requests()) {
                if (r.path.equals("/ssp/dot")) {
                    dot = r;
                }
            }
            Thread.sleep(25);
        }
        assertNotNull(dot);
        assertTrue(dot.body.contains("u-1"));
        assertTrue(dot.body.contains("click"));
    }

    @Test
    public void hostDownloadFinished_isReportedOnce() throws Exception {
        // The installed app holds the broadcast permission its manifest asks for.
        shadowOf((android.app.Application) context).grantPermissions(context.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        server.addStyle(SCENE, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-2")
                        .put("pkgname", "com.example.tool").put("app_name", "Tool").put("version_code", "5"))));
        TemplateApullApp template = (TemplateApullApp) request().get(0);
        TemplateCacheUtil.save(template);

        DownloadCallback.onDownloadFinished(template.downloadid);
        DownloadCallback.onDownloadFinished(template.downloadid);
        // The monitor reports after a random delay of up to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        int downloaded = 0;
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            downloaded = 0;
            for (ApullAdServer.Recorded r : server.requests()) {
                if (r.path.equals("/ssp/dot") && r.body.contains("u-2") && r.body.contains("downloaded")) {
                    downloaded++;
                }
            }
        }
        assertEquals(1, downloaded);
    }

    @Test
    public void appAdWithUnderscoreInDownloadQuery_isKept() throws Exception {
        server.addStyle(SCENE, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-3").put("r_id", 2)
                        .put("pkgname", "com.example.game").put("app_name", "Game").put("version_code", "3")
                        .put("file_url", server.url() + "/game.apk?from=feed_list"))));
        List<TemplateBase> list = request();
        assertNotNull(list);
        assertEquals(1, list.size());
        assertEquals("3", ((TemplateApullApp) list.get(0)).app_list.get(0).version_code);
    }

    @Test
    public void noAdAnswer_givesEmptyList() throws Exception {
        List<TemplateBase> list = request();
        assertNotNull(list);
        assertTrue(list.isEmpty());
    }

    @Test
    public void overlappingGdtLoads_eachAnswerTheirOwnCaller() {
        final Object[] got = new Object[2];
        RequestGdt firstRequest = new RequestGdt("wifi", null, 1, "youlike", 1, 0, null);
        RequestGdt secondRequest = new RequestGdt("wifi", null, 1, "youlike", 1, 0, null);
        NetworkGdt first = new NetworkGdt(context, firstRequest, new NetworkGdt.Listener() {
            @Override
            public void onResponse(long requestTs, long responseTs, ApullRequestBase request, List<NativeADDataRef> ads) {
                got[0] = request;
            }
        });
        new NetworkGdt(context, secondRequest, new NetworkGdt.Listener() {
            @Override
            public void onResponse(long requestTs, long responseTs, ApullRequestBase request, List<NativeADDataRef> ads) {
                got[1] = request;
            }
        });

        first.mNativeAdListener.onNoAD(0);
        assertSame(firstRequest, got[0]);
        assertEquals(null, got[1]);
    }

    private List<TemplateBase> request() throws Exception {
        final Object[] result = new Object[1];
        RequestExport.requestApull(context, SCENE, 1, 0, "youlike", null, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, List<TemplateBase> list, int code) {
                result[0] = list != null ? list : "null";
            }
        });
        for (int i = 0; i < 400 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("no answer from the ad request", result[0]);
        return result[0] instanceof List ? (List<TemplateBase>) result[0] : null;
    }
}
