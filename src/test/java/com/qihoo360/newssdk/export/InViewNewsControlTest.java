package com.qihoo360.newssdk.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.InViewNewsInterface;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.push.PushNewsPopupWindow;
import com.qihoo360.newssdk.control.push.PushNewsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pushed news item reaches an in-view news view, is shown as a popup, and its OK comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InViewNewsControlTest {

    @Test
    public void showNews_reachesView_andOkComesBack() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The installed app holds the broadcast permission its manifest asks for.
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        Bundle params = new Bundle();
        params.putString(NewsSDK.KEY_APP_ID, "test");
        NewsSDK.init(activity.getApplication(), params);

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
        InViewNewsControl.showNews(42L, "{\"title\":\"Pushed\",\"body\":\"Body text\"}", new InViewNewsControl.Callback() {
            @Override
            public void onShow(long taskId, boolean ret) {
                shown[0] = ret;
            }

            @Override
            public void onOk(long taskId) {
                ok[0] = taskId;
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
        assertNotNull(view);
    }
}
