package com.qihoo360.newssdk.apull.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An ad's landing page: the jump opens ApullAdWebViewPage, which loads the URL given to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApullAdWebViewPageTest {

    @Test
    public void adJumpOpensLandingPage_withItsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        NewsSDK.init(app, params);
        String url = "http://127.0.0.1:1/landing.html";

        ApullActionJump.actionJumpAdWebviewWithTemplate(app, url, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ApullAdWebViewPage.class.getName(), started.getComponent().getClassName());

        ApullAdWebViewPage page = Robolectric.buildActivity(ApullAdWebViewPage.class, started).setup().get();
        WebView webView = page.findViewById(R.id.adwebviewpage_newswebview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
