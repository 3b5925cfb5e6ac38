package com.qihoo360.newssdk.page;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.LoginInterface;

import localserver.NewsDetailServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the news SDK as a host does, signed in, against a local NewsDetailServer. */
final class NewsPagesTestSupport {

    private NewsPagesTestSupport() {
    }

    static NewsDetailServer startSdk(Context context) throws Exception {
        NewsDetailServer server = new NewsDetailServer();
        String base = server.url();
        SdkConst.setNewsServer(base.substring(0, base.length() - 1));
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        params.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, true);
        params.putBoolean(NewsSDK.KEY_IS_SUPPORT_NATIVEWEB, true);
        params.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHARE_V2, true);
        params.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHAREDIALOG_FONTSIZE, true);
        NewsSDK.init(context, params);
        NewsSDK.setLoginInterface(new LoginInterface() {
            @Override
            public void doLogin(Context ctx, Bundle bundle) {
            }

            @Override
            public void doLogout(Context ctx, Bundle bundle) {
            }

            @Override
            public Bundle getLoginInfo(Context ctx, Bundle bundle) {
                Bundle info = new Bundle();
                info.putString("Q", "q1");
                info.putString("T", "t1");
                return info;
            }
        });
        return server;
    }

    /** Undoes startSdk. */
    static void stopSdk(Context context, NewsDetailServer server) {
        NewsSDK.uninit(context);
        SdkConst.setNewsServer(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(condition, () -> "");
    }

    /** As waitUntil; a timeout tells what state says. */
    static void waitUntil(Callable<Boolean> condition, Callable<String> state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time " + state.call());
    }
}
