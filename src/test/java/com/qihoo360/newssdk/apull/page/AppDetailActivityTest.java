package com.qihoo360.newssdk.apull.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.apull.export.DownloadCallback;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentData;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import localserver.ApullAdServer;
import localserver.AppInfoServer;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The app detail page of an app ad: info and comments from the store, download through the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDetailActivityTest {
    private static final String PKG = "com.example.game";
    private ApullAdServer adServer;
    private AppInfoServer storeServer;
    private final List<String> started = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        adServer = new ApullAdServer();
        ApullSdkConst.setAdServer(adServer.url());
        storeServer = new AppInfoServer();
        AppUrlUtils.setServer(storeServer.url());
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        params.putBoolean(NewsSDK.KEY_IS_SUPPORT_DOWNLOAD, true);
        NewsSDK.init(app, params);
        NewsSDK.setDownloadInterface(new AppDownloadInterface() {
            @Override
            public void startDownload(Context context, String downloadId, Bundle bundle) {
                started.add(downloadId + "|" + bundle.getString(KEY_DOWNLOAD_PACKAGENAME));
            }

            @Override
            public void pauseDownload(Context context, String downloadId, Bundle bundle) {
            }

            @Override
            public void cancelDownload(Context context, String downloadId, Bundle bundle) {
            }

            @Override
            public boolean openAppDetail(Context context, String downloadId, Bundle bundle) {
                return false;
            }
        });
    }

    @After
    public void tearDown() {
        adServer.stop();
        storeServer.stop();
    }

    @Test
    public void showsStoreInfoAndComments_andDownloadFollowsHostProgress() throws Exception {
        storeServer.addApp(PKG, "777", "Game", "3.0", 1024 * 1024, "A game about games");
        storeServer.addComment("777", "m1", "player", "Great game", 0);
        storeServer.addComment("777", "m2", "fan", "Best level design", 5);
        adServer.addStyle(6507, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-1")
                        .put("pkgname", PKG).put("app_name", "Game").put("version_code", "3"))));
        final TemplateApullApp template = requestTemplate();

        Application app = RuntimeEnvironment.getApplication();
        ApullActionJump.actionJumpAppDetail(app, template);
        Intent intent = shadowOf(app).getNextStartedActivity();
        final AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "A game about games".equals(((TextView) page.findViewById(R.id.detail_info)).getText().toString());
            }
        });
        assertTrue(((TextView) page.findViewById(R.id.version_info2)).getText().toString().contains("3.0"));
        final ListView comments = page.findViewById(R.id.comment_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter() instanceof HeaderViewListAdapter
                        && ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        // The liked comment is the hot one, shown first.
        ListAdapter shown = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
        assertEquals("Best level design", ((AppCommentData) shown.getItem(0)).getContent());
        assertEquals("Great game", ((AppCommentData) shown.getItem(1)).getContent());

        // The page ignores taps within its click interval of the device's start; let time pass.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        page.findViewById(R.id.appinfo_progressbtn).performClick();
        assertEquals(1, started.size());
        assertEquals(template.downloadid + "|" + PKG, started.get(0));

        DownloadCallback.onProgressUpdate(template.downloadid, 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, ((ProgressBar) page.findViewById(R.id.appinfo_progressbtn)).getProgress());
    }

    @Test
    public void noImageModeToggledWithoutStoreDetail_doesNotCrash() throws Exception {
        adServer.addStyle(6507, "style", new JSONObject().put("seq_id", 1).put("type", 14)
                .put("app_list", new JSONArray().put(new JSONObject().put("unique_id", "u-2")
                        .put("pkgname", PKG).put("app_name", "Game").put("version_code", "3"))));
        TemplateApullApp template = requestTemplate();
        Application app = RuntimeEnvironment.getApplication();
        ApullActionJump.actionJumpAppDetail(app, template);
        // The store knows no such app, so the page has no detail record.
        Robolectric.buildActivity(AppDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        GlobalControlManager.enableNoImageMode(template.scene, template.subscene, true);
        GlobalControlManager.enableNoImageMode(template.scene, template.subscene, false);
    }

    private TemplateApullApp requestTemplate() throws Exception {
        final List<TemplateBase> result = new ArrayList<TemplateBase>();
        RequestExport.requestApull(RuntimeEnvironment.getApplication(), 6507, 1, 0, "youlike", null, new ApullRequestManager.Listener() {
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
        return (TemplateApullApp) result.get(0);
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
