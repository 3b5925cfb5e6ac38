package com.qihoo360.newssdk.apull.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** "Not interested" on an app ad: its ignore popup removes the ad and reports the ignore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApullIgnoreTest {
    private ApullAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApullAdServer();
        ApullSdkConst.setAdServer(server.url());
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        params.putString(NewsSDK.KEY_PRODUCT, "host");
        NewsSDK.init(RuntimeEnvironment.getApplication(), params);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ignoringAnAppAd_hidesIt_andReportsTheIgnore() throws Exception {
        server.addStyle(6507, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-3")
                        .put("pkgname", "com.example.skip").put("app_name", "Skip").put("version_code", "1"))));
        final List<TemplateBase> result = new ArrayList<TemplateBase>();
        RequestExport.requestApull(RuntimeEnvironment.getApplication(), 6507, 1, 0, "youlike", null, new ApullRequestManager.Listener() {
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
        TemplateApullApp template = (TemplateApullApp) result.get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerBase view = ContainerFactory.build(activity, template);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        view.findViewById(R.id.app_ignore_14).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.ignore_text_titlebutton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(View.GONE, view.getVisibility());
        assertTrue(template.isIgnored);
        boolean reported = false;
        for (int i = 0; i < 200 && !reported; i++) {
            for (ApullAdServer.Recorded r : server.requests()) {
                reported |= r.path.equals("/ssp/dot") && r.body.contains("u-3") && r.body.contains("ignore");
            }
            Thread.sleep(25);
        }
        assertTrue(reported);
    }

    @Test
    public void textEndingInTwoPlaceholders_showsBothValues() throws Exception {
        String patch = new JSONObject().put("text_patch", new JSONArray()
                .put(new JSONObject().put("key", "a").put("default", "12"))
                .put(new JSONObject().put("key", "b").put("default", "MB"))).toString();
        assertEquals("Size 12MB", ApullTextPatchUtil.getFormatText(RuntimeEnvironment.getApplication(), "Size %s%s", patch).toString());
    }

    @Test
    public void launcherCommandForAnAppNotInstalled_reportsFailure() throws Exception {
        String cmd = new JSONObject().put("type", "default-launcher-intent").put("arg0", "com.example.absent").toString();
        assertFalse(ApullCmdHandle.applyCmd(RuntimeEnvironment.getApplication(), cmd, (TemplateApullApp) null, null));
    }
}
