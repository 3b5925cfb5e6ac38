package com.qihoo360.newssdk.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import localserver.NewsDetailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The web page of an ad opens in SimpleWebViewPage: its setting panel copies the link, its JsVideoDetail object opens a video's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleWebViewPageTest {
    private static final String AD_PAGE = "http://ad.example/landing.html";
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
    public void adPageLoads_settingsCopyLink_andItsScriptOpensAVideo() throws Exception {
        TemplateNews ad = new TemplateNews();
        ad.tt = 3;
        ad.title = "Ad";
        Activity feed = Robolectric.setupActivity(Activity.class);
        ActionJump.actionJumpAdWebviewWithTemplate(feed, AD_PAGE, ad, "Ad");
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(SimpleWebViewPage.class.getName(), started.getComponent().getClassName());

        ActivityController<SimpleWebViewPage> controller = Robolectric.buildActivity(SimpleWebViewPage.class, started).create();
        SimpleWebViewPage page = controller.get();
        controller.start().resume().visible();
        WebView web = page.findViewById(R.id.adwebviewpage_newswebview);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains(AD_PAGE));

        // the title bar's setting panel copies the page's link
        page.findViewById(R.id.common_titlebar_right_img).performClick();
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        settings.getContentView().findViewById(R.id.newssdk_settingdialog_button_link1).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AD_PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the page's script calls JsVideoDetail.openVideoDetail through the injected stub's prompt
        String videoUrl = server.addVideo("9", "Launch", "http://video.example/v9.html");
        String call = "MyApp:{\"obj\":\"JsVideoDetail\",\"func\":\"openVideoDetail\",\"args\":[\"{\\\"videoUrl\\\":\\\""
                + videoUrl + "\\\",\\\"t\\\":\\\"Launch\\\"}\"]}";
        final String[] confirmed = new String[1];
        JsPromptResult result = new JsPromptResult(new android.webkit.JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(android.webkit.JsResult r) {
                confirmed[0] = "done";
            }
        });
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, AD_PAGE, call, "", result));
        assertEquals("done", confirmed[0]);

        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), video.getComponent().getClassName());
        assertEquals(videoUrl, ((TemplateNews) ActivityParamUtil.getTemplateWithIntent(video)).videoUrl);
    }
}
