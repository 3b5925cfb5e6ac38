package com.qihoo360.newssdk.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The "not interested" popup of a news item: reasons are picked, counted, and reported by their codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IgnorePopupWindowTest {

    @Test
    public void pickedReasonsAreCountedAndReportedByCode() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout item = new LinearLayout(activity);
        View anchor = new View(activity);
        item.addView(anchor, 40, 40);
        activity.setContentView(item);

        TemplateNews news = new TemplateNews();
        news.tt = 3;
        news.from = "Daily";
        news.filter = "cats|dogs";
        news.scat = new JSONArray().put(new JSONObject().put("dis", "Sports").put("clk", "s1"));
        final List<String> reported = new ArrayList<String>();
        AlertIgnorePopupWindow.showPopupWindow(activity, item, anchor, news, new AlertIgnorePopupWindow.IgnoreListener() {
            @Override
            public void onIgnoreClick(List<String> reasons) {
                reported.addAll(reasons);
            }
        });

        IgnorePopupWindow popup = (IgnorePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        IgnoreReasonGroup reasons = content.findViewById(R.id.ignore_average_reason);
        TextView title = content.findViewById(R.id.ignore_text_title);
        TextView button = content.findViewById(R.id.ignore_text_titlebutton);
        assertEquals(5, reasons.getChildCount());
        assertEquals("Sports", ((TextView) reasons.getChildAt(4)).getText().toString());
        assertEquals(activity.getString(R.string.ignore_dont_care), button.getText().toString());

        reasons.getChildAt(2).performClick();
        reasons.getChildAt(4).performClick();
        assertTrue(title.getText().toString().contains("2"));
        assertEquals(activity.getString(R.string.ignore_makesure), button.getText().toString());
        reasons.getChildAt(2).performClick();
        reasons.getChildAt(2).performClick();

        button.performClick();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, reported.size());
        assertTrue(reported.contains("cats"));
        assertTrue(reported.contains("scat:s1"));
    }

    @Test
    public void itemWithoutFilterWordsOpensThePopupOnWifi() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout item = new LinearLayout(activity);
        View anchor = new View(activity);
        item.addView(anchor, 40, 40);
        activity.setContentView(item);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AlertIgnorePopupWindow.showPopupWindow(activity, item, anchor, new TtNewsItem(), null);

        IgnorePopupWindow popup = (IgnorePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }
}
