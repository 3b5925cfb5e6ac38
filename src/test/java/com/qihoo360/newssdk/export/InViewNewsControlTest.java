package com.qihoo360.newssdk.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.control.InViewNewsInterface;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.push.PushNewsPopupWindow;
import com.qihoo360.newssdk.control.push.PushNewsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.HostNewsSdkState;
import unnamed.NewsSdkController;
import unnamed.NewsSdkControllerTest;
import unnamed.NewsSdkInitializer;

/**
 * A pushed news item reaches an in-view news view, is shown as a popup, and its OK comes back, once
 * each, with the SDK started both by the charge screen and by the host's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsSdkControllerTest.App.class)
public class InViewNewsControlTest {

    @After
    public void tearDown() {
        HostNewsSdkState.reset();
    }

    @Test
    public void showNews_reachesView_andOkComesBack() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The installed app holds the broadcast permission its manifest asks for.
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        // An earlier class's app may have left the charge screen's SDK started: both starts must run here.
        HostNewsSdkState.reset();
        NewsSdkInitializer.startNewsSdk(activity.getApplication());
        NewsSdkController.getInstance().initSdk();

        final long[] seen = {0};
        InViewNewsInterface view = new InViewNewsInterface() {
            @Override
            public boolean showNews(long taskId, String source) {
                seen[0] = taskId;
                return PushNewsUtil.showNews(activity, root, taskId, source);
            }
        };
        InViewNewsManager.registerView(view);

        final boolean[] shown = {false};
        final long[] ok = {0};
        final int[] calls = {0, 0};
        InViewNewsControl.showNews(42L, "{\"title\":\"Pushed\",\"body\":\"Body text\"}", new InViewNewsControl.Callback() {
            @Override
            public void onShow(long taskId, boolean ret) {
                shown[0] = ret;
                calls[0]++;
            }

            @Override
            public void onOk(long taskId) {
                ok[0] = taskId;
                calls[1]++;
            }

            @Override
            public void onCancel(long taskId) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42L, seen[0]);
        assertTrue(shown[0]);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        TextView title = popup.getContentView().findViewById(com.qihoo360.newssdk.R.id.common_txt_title);
        assertEquals("Pushed", title.getText().toString());
        popup.getContentView().findViewById(PushNewsPopupWindow.ID_BTN_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42L, ok[0]);
        assertArrayEquals(new int[]{1, 1}, calls);
        assertNotNull(view);
    }
}
